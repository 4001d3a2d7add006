/*
 * Lets the signed-in user view and edit their profile: nickname, sex, email and header image. On
 * creation it fills each row with the "未设置" placeholder, shows a loading dialog and posts the
 * account id to fetch the stored values, which replace the placeholders before the dialog is
 * dismissed. Tapping a row opens an input or choice dialog, and a confirmed value is shown at once
 * and posted to the matching change endpoint. A header change passes through the camera or
 * gallery, then the system crop, and the cropped file at photoUri is uploaded. photoUri is shared
 * by these steps and saved with the instance state.
 */
package cn.calvebex.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import apk.lib.activity.DragLeftBackActivity;
import apk.lib.coder.Typer;
import apk.lib.http.HttpFileUpload;
import apk.lib.http.HttpPost;
import apk.lib.http.listener.JsonResponseListener;
import apk.lib.http.listener.StringResponseListener;
import apk.lib.image.ImageUtils;
import apk.lib.utils.AndroidUtils;
import apk.lib.utils.BasicVariableVerify;
import apk.lib.utils.DialogUtils;
import apk.lib.utils.ToastUtil;
import apk.lib.utils.WidgetUtils;
import apk.lib.widget.layout.RippleRelativeLayout;

import cn.calvebex.R;
import cn.calvebex.application.AppContext;
import cn.calvebex.utils.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AccountResourceActivity extends DragLeftBackActivity implements RippleRelativeLayout.OnRippleCompleteListener {

    /**
     * Request codes for startActivityForResult. The gallery pick reuses SYSTEM_CROP, so both the
     * gallery result and the crop result arrive in the same onActivityResult branch.
     */
    private static final int SYSTEM_PHONE = 0;
    private static final int SYSTEM_CROP  = 1;

    private RippleRelativeLayout btnChangeHeader;
    private RippleRelativeLayout btnAlias;
    private RippleRelativeLayout btnSex;
    private RippleRelativeLayout btnEmail;

    private ImageView imgUserHeader;

    private Toolbar baseToolbar;

    /**
     * Loading dialog shown in onCreate and dismissed when the account info request succeeds.
     */
    private Dialog dialog;

    private AppContext ctx;

    /**
     * Fields of the account returned by account_base_info, read by the keys alias, sex, email and
     * headImage. It stays null until that request succeeds.
     */
    private ArrayMap<String , Typer> accountInfo;

    /**
     * Target file for the current header change. It is set when camera or gallery is chosen,
     * written by the capture or the gallery copy, and read back after cropping and for the upload.
     */
    private Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_resource);
        // the camera or the gallery may be in front while this screen is recreated
        if (savedInstanceState != null) photoUri = savedInstanceState.getParcelable("photoUri");

        btnChangeHeader = findViewObject(R.id.btnChangeHeader);
        imgUserHeader = findViewObject(R.id.imgUserHeader);
        btnChangeHeader.setOnRippleCompleteListener(this);

        btnAlias = findViewObject(R.id.btnAlias);
        // Rows start with the placeholder until loadLoginAccount replaces their sub text. setItem
        // also routes their taps to onComplete.
        setItem(btnAlias , "昵称" , "未设置");

        btnSex = findViewObject(R.id.btnSex);
        setItem(btnSex , "性别" , "未设置");

        btnEmail = findViewObject(R.id.btnEmail);
        setItem(btnEmail , "电子邮箱" , "未设置");

        setToolbar();

        dialog = DialogUtils.showBlackLoadingDialog(this , "正在加载账户信息");
        dialog.show();

        // ctx must be set before loadLoginAccount, which reads the URL and account id from it.
        ctx = AppContext.getInstance();
        /*
        * 加载登陆创建的帐号
        * */
        loadLoginAccount();
    }

    /**
     * Posts the current account id. On success it copies alias, sex and email into the rows and
     * loads the header image.
     */
    private void loadLoginAccount()
    {
        HttpPost post = new HttpPost(ctx.getFullUrl("account_base_info"));
        post.addRequestParameter("accountid" , ctx.getAccount());
        ctx.getHttpExecutor().doRequest(post, new JsonResponseListener() {
            @Override
            protected void onSuccess(ArrayMap<String, Typer> result) {

                // With no account entry in the response the rows keep their placeholders, but the
                // loading dialog is still dismissed below.
                if(result.get("account") != null)
                {
                    accountInfo = result.get("account").getSignleResult();

                    String alias = accountInfo.get("alias").getString();
                    // false keeps the loaded value local, so displaying it does not post it back
                    // to the server.
                    setItemSubText(btnAlias , alias.equals("") ?"未设置":alias, false);

                    // Sex is shown exactly as the server returns it, with no placeholder for an
                    // empty value.
                    setItemSubText(btnSex , accountInfo.get("sex").getString() , false);

                    String emailString = accountInfo.get("email").getString();
                    setItemSubText(btnEmail , emailString.equals("") ?"未设置":emailString, false);

                    String imgFileName = accountInfo.get("headImage").getString();

                    // The URL is the image server URL, then the stored file name, then the image
                    // suffix. An empty name means no header is set, so nothing is loaded.
                    String imgURL   = ctx.getImageServerUrl() + imgFileName + ctx.getImageSuffix();

                    if(!imgFileName.equals(""))
                    {
                        ctx.getImageLoader().loadImage(imgURL , imgUserHeader);
                    }
                }

                dialog.dismiss();
            }
        });
    }

    /**
     * Makes the toolbar opaque, sets its title and elevation, and wires its back button to close
     * the screen.
     */
    private void setToolbar() {
        baseToolbar = findViewObject(R.id.baseToolbar);
        baseToolbar.getBackground().setAlpha(AppUtils.ALPHA_OPAQUE);

        WidgetUtils.setBaseToolbarTitle(baseToolbar, "账户设置");
        WidgetUtils.setElevation(baseToolbar, AppUtils.ELEVATION);

        RippleRelativeLayout btnToBack = findViewObject(baseToolbar, R.id.btnToBack);
        btnToBack.setOnRippleCompleteListener(new RippleRelativeLayout.OnRippleCompleteListener() {
            @Override
            public void onComplete(RippleRelativeLayout rippleView) {
                finish();
            }
        });
    }

    /**
     * Sets a row's title and sub text and registers this activity as its tap listener, so
     * onComplete tells the rows apart by view id.
     */
    private void setItem(RippleRelativeLayout btn , String name , String sub)
    {
        TextView txtName = (TextView) btn.findViewById(R.id.actionText);
        txtName.setText(name);

        TextView txtSub = (TextView) btn.findViewById(R.id.txtSubTitle);
        txtSub.setText(sub);

        btn.setOnRippleCompleteListener(this);
    }

    /**
     * Shows sub on the row at once. When isUploadToRemote is true, it also posts the value to the
     * endpoint chosen by which row btn is, and the response body is ignored.
     */
    private void setItemSubText(RippleRelativeLayout btn , String sub , boolean isUploadToRemote)
    {
        TextView txtSub = (TextView) btn.findViewById(R.id.txtSubTitle);
        txtSub.setText(sub);

        if(isUploadToRemote)
        {
            HttpPost post = null;

            // Rows are matched by reference against the three row fields.
            if(btn == btnAlias)
            {
                post = new HttpPost(ctx.getFullUrl("changeUserAlias"));
                post.addRequestParameter("accountid" , ctx.getAccount());
                post.addRequestParameter("alias" , sub);
            }
            else  if(btn == btnEmail)
            {
                post = new HttpPost(ctx.getFullUrl("changeUserEmail"));
                post.addRequestParameter("accountid" , ctx.getAccount());
                post.addRequestParameter("email" , sub);
            }
            else if(btn == btnSex)
            {
                post = new HttpPost(ctx.getFullUrl("changeUserSex"));
                post.addRequestParameter("accountid" , ctx.getAccount());
                // The server takes sex as a number. "男" sends 0, "女" sends 1, and any other text,
                // such as "未知" from the choice dialog, sends 10.
                if(sub.equals("男")){
                    post.addRequestParameter("sex" , 0);
                }
                else if(sub.equals("女"))
                {
                    post.addRequestParameter("sex" , 1);
                }
                else
                {
                    post.addRequestParameter("sex" , 10);
                }
            }

            ctx.getHttpExecutor().doRequest(post, new StringResponseListener() {
                @Override
                protected void onSuccess(String result) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode , resultCode , data);

        switch (requestCode)
        {
            case SYSTEM_PHONE:
                /*
                * 系统拍照返回
                * */
            {
                // A cancelled capture starts no crop.
                if(resultCode == RESULT_OK)
                {
                    // Crops the captured photo at photoUri, and the crop result comes back under
                    // SYSTEM_CROP.
                    Intent intent = ImageUtils.getCropPhoto(photoUri , 1 , 1 , 400 , 400 , true , this);
                    startActivityForResult(intent , SYSTEM_CROP);
                }
            }
            break;
            /*
            * 系统裁剪或图库返回
            * */
            case SYSTEM_CROP:
            {
                // A null data, for example from a cancelled pick or crop, leaves the header
                // unchanged.
                if(data != null)
                {
                    Uri uri = data.getData();

                    // A file URI is treated as the crop result, so the cropped image is read from
                    // photoUri, shown and uploaded. Any other URI is a gallery pick that is copied
                    // and cropped first.
                    if(uri.toString().startsWith("file"))
                    {
                        Bitmap bitmap = ImageUtils.getCropPhotoForResult(photoUri , this);
                        if(bitmap != null)
                        {
                            imgUserHeader.setImageBitmap(bitmap);
                            changeAccountHeader();
                        }
                    }
                    else
                    {
                        // Resolves the picked content URI to a file path through the media store's
                        // DATA column.
                        String[] filePathColumn = new String[]{MediaStore.Images.Media.DATA};

                        Cursor cursor = getContentResolver().query(uri , filePathColumn , null ,null , null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);

                        cursor.close();

                        FileInputStream in = null;
                        try
                        {
                            in = new FileInputStream(picturePath);
                            // Copies the picked image into photoUri's file, so the crop and the
                            // later upload both work on that path. The crop then uses the same
                            // arguments as for a camera photo.
                            FileOutputStream out = new FileOutputStream(photoUri.getPath());

                            AndroidUtils.writeInputToOutput(in , out , 1024 , true);
                            Intent intent = ImageUtils.getCropPhoto(photoUri , 1 , 1 , 400 , 400 , true , this);
                            startActivityForResult(intent , SYSTEM_CROP);
                        }
                        catch (FileNotFoundException e)
                        {
                            // If a file cannot be opened, the input is closed, a toast reports
                            // that the image cannot be read, and no crop starts.
                            e.printStackTrace();
                            AndroidUtils.close(in);
                            ToastUtil.showShortToastByString(this , "无法读取所选图片");
                        }
                    }
                }
            }
            break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Keeps photoUri across recreation, since the camera, gallery or crop screen may be in
        // front when this activity is destroyed.
        outState.putParcelable("photoUri" , photoUri);
    }

    /**
     * Uploads the file at photoUri with the account id. It runs only after the cropped bitmap was
     * decoded and shown, and the response is ignored.
     */
    private void changeAccountHeader()
    {
        HttpFileUpload fileUpload = new HttpFileUpload(ctx.getFullUrl("changeUserHeader"));
        fileUpload.addRequestParameter("accountid" , ctx.getAccount());

        String filePath = photoUri.getPath();

        fileUpload.addFile(new File(filePath));
        ctx.getHttpExecutor().doRequest(fileUpload, new StringResponseListener() {
            @Override
            protected void onSuccess(String result) {

            }
        });
    }

    @Override
    public void onComplete(RippleRelativeLayout view) {
        // Dispatches taps by view id, covering the header button and each row registered through
        // setItem.
        switch (view.getId())
        {
            /*
            * 设置头像
            * */
            case R.id.btnChangeHeader:
            {
                // A list dialog offers the camera at position 0 and the gallery at any other
                // position.
                final ListView picChooseList = new ListView(this);
                picChooseList.setAdapter(new ArrayAdapter(this , android.R.layout.simple_list_item_1 , new String[]{"拍照" , "从手机相册选择"}));

                AlertDialog.Builder b = new AlertDialog.Builder(this);
                b.setTitle("设置头像");
                b.setView(picChooseList);

                final AlertDialog dialog = b.show();

                picChooseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        if(position == 0)
                        {
                            // The file is named by the current time in milliseconds plus .jpg, so
                            // each capture gets its own file.
                            photoUri = AndroidUtils.generatorSaveImageToDCIM(new String[]{"temp"} , System.currentTimeMillis() + ".jpg");

                            Intent intent = ImageUtils.getSystemCaptureIntent(photoUri);
                            intent.putExtra("outputFormat", "JPEG");
                            startActivityForResult(intent , SYSTEM_PHONE);
                            dialog.dismiss();
                        }
                        else
                        {
                            // On the gallery path photoUri points at a not-yet-written file in
                            // DCIM/temp, which the copy in onActivityResult fills. The folder is
                            // created first if it is missing.
                            File saveDir = new File(AndroidUtils.getPublicDCIM() + "/temp");

                            if(!saveDir.exists()){
                                saveDir.mkdirs();
                            }

                            File photoFile = new File(saveDir , System.currentTimeMillis() + ".jpg");
                            photoUri = Uri.fromFile(photoFile);

                            Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // The pick uses SYSTEM_CROP as its request code, so its content URI
                            // result goes to the copy-then-crop branch.
                            startActivityForResult(intent , SYSTEM_CROP);
                            dialog.dismiss();
                        }
                    }
                });
            }
            break;
            /*
            * 修改昵称
            * */
            case R.id.btnAlias:
            {
                AlertDialog.Builder aliasDialog = new AlertDialog.Builder(this);
                aliasDialog.setTitle("修改昵称");
                final View aliasView = getLayoutInflater().inflate(R.layout.component_signle_input_text , null);
                final EditText aliasText = (EditText) aliasView.findViewById(R.id.editText);
                aliasDialog.setView(aliasView);
                aliasDialog.setNegativeButton("确认修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An empty nickname is ignored; any other text is shown and sent to the
                        // server.
                        if(!aliasText.getText().toString().equals("")){
                            setItemSubText(btnAlias , aliasText.getText().toString() , true);
                        }
                    }
                });
                aliasDialog.show();
            }
            break;
            /*
            * 修改性别
            * */
            case R.id.btnSex:
            {
                AlertDialog.Builder sexDialog = new AlertDialog.Builder(this);
                sexDialog.setTitle("选择性别");
                // No item is preselected (-1). Picking one maps it to the text passed to
                // setItemSubText and closes the dialog at once.
                sexDialog.setSingleChoiceItems(new String[]{"男性" , "女性" , "就不告诉你"} , -1, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String text;
                        if(which == 0){
                            text = "男";
                        }
                        else if(which == 1)
                        {
                            text = "女";
                        }
                        else
                        {
                            text = "未知";
                        }

                        setItemSubText(btnSex , text , true);
                        dialog.dismiss();
                    }
                });
                sexDialog.show();
            }
            break;
            /*
            * 修改电子邮箱
            * */
            case R.id.btnEmail:
            {
                AlertDialog.Builder emailDialog = new AlertDialog.Builder(this);
                emailDialog.setTitle("修改电子邮箱");
                final View emailView = getLayoutInflater().inflate(R.layout.component_signle_input_text , null);
                final EditText emailText = (EditText) emailView.findViewById(R.id.editText);
                emailDialog.setView(emailView);

                emailText.setInputType(InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS);

                emailDialog.setNegativeButton("确认修改", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if(!emailText.getText().toString().equals("")){
                            String email = emailText.getText().toString();

                            // An invalid address only shows a toast; nothing is shown on the row
                            // or sent.
                            if(!BasicVariableVerify.emailValidate(email))
                            {
                                ToastUtil.showShortToastByString(AccountResourceActivity.this , "不是有效的电子邮箱");
                            }
                            else
                            {
                                setItemSubText(btnEmail , email, true);
                            }
                        }
                    }
                });
                emailDialog.show();
            }
            break;
        }
    }
}
