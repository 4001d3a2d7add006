/*
 * Places views into a grid one after another in row-major order, filling each row of
 * getColumnCount() cells before moving to the next. Each add works out its cell from a running
 * counter and applies the shared height and spacing as margins. The margin is dropped on any side
 * that touches the grid edge, so outer items sit flush with it. Images are inflated from one fixed
 * layout and given either a resource or a bitmap. Height and spacing come from XML attributes; the
 * setters change only views added after them.
 */
package apk.lib.widget.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import apk.lib.R;

/**
 * 流式的图片墙
 *
 */
public class FlowImageWall extends GridLayout {

    /**
     * Shared item height in pixels, applied to every added view's layout params; 0 when the
     * attribute is absent.
     */
    private float height;
    private float hsp;
    private float vsp;
    /**
     * Number of views added through addViewToWall, used to choose the next cell; removeAll does
     * not reset it, so items added after clearing continue from the old position.
     */
    private int index;
    private LayoutInflater inflat;

    public FlowImageWall(Context context) {
        this(context, null);
    }

    public FlowImageWall(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowImageWall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.FlowImageWall, defStyle, 0);
        height = array.getDimension(R.styleable.FlowImageWall_fiw_unified_height, 0);
        hsp = array.getDimension(R.styleable.FlowImageWall_fiw_hsp, 5);
        vsp = array.getDimension(R.styleable.FlowImageWall_fiw_vsp, 10);
        array.recycle();
        inflat = LayoutInflater.from(getContext());
        index = 0;
    }

    public void setUnifiedHeight(int height){
        this.height = height;
    }

    public void setHsp(int hsp) {
        this.hsp = hsp;
    }

    public void setVsp(int vsp) {
        this.vsp = vsp;
    }

    public void addWallImage(int resourceid){
        ImageView iv = addImage();
        iv.setImageResource(resourceid);
    }

    private ImageView addImage(){
        return (ImageView) addViewToWall(R.layout.flow_image_wall_bitmap);
    }

    public View addViewToWall(int resourceId){
        // Inflating with this grid as root but without attaching gives the view layout params
        // generated by this grid, which are then filled in by addViewToWall(View).
        View item = inflat.inflate(resourceId,this,false);
        addViewToWall(item);
        return item;
    }

    public void removeAll(){
        removeAllViews();
    }

    public void addViewToWall(View view) {
        LayoutParams lp = (LayoutParams) view.getLayoutParams();
        // Row-major position: with 3 columns, index 7 gives row 2, column 1.
        int row = index / getColumnCount();
        int column = index % getColumnCount();

        // Row and column specs are built only when the view carries no params; a view that already
        // has params keeps its own specs and only gets height and margins here.
        if (lp == null) {
            Spec rowSpec = GridLayout.spec(row);
            Spec columnSpec = GridLayout.spec(column);
            lp = new LayoutParams(rowSpec, columnSpec);
        }

        lp.height = (int) height;
        lp.leftMargin = (int) hsp;
        lp.rightMargin = (int) hsp;
        lp.topMargin = (int) vsp;
        lp.bottomMargin = (int) vsp;
        // Outer edges get no margin; the bottom test uses the row count the grid reports at the
        // moment the view is added.
        if (row == 0)
            lp.topMargin = 0;
        if (row == getRowCount() - 1)
            lp.bottomMargin = 0;

        if (column == 0)
            lp.leftMargin = 0;
        if (column == getColumnCount() - 1)
            lp.rightMargin = 0;
        addView(view, lp);
        index++;
    }

    public ImageView addWallImage(Bitmap bitmap){
        ImageView iv = addImage();
        iv.setImageBitmap(bitmap);
        return iv;
    }
}
