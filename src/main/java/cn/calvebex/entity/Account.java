package cn.calvebex.entity;

import android.content.ContentValues;

import java.util.Date;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Locally stored account, one row per account string. The logined flag marks a current session.
 */
public class Account extends DataSupport {
    private int id;
    /**别名(昵称)*/
    private String alias;
    /**账号（手机号）*/
    private String account;
    /**头像地址*/
    private String headImage;
    /**是否已经登陆*/
    private boolean logined;
    /**登陆时间*/
    private Date loginTime;
    /**角色*/
    private int accountRole;

    /**
     * Gets the value of id.
     * @return the value of id
     */
    public int getId() {
        return id;
    }

    /**
     * Sets the id.
     * <p>You can use getId() to get the value of id</p>
     * @param id id
     */
    public void setId(int id) {
        this.id = id;
    }

    /**
     * Gets the value of alias.
     * @return the value of alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Sets the alias.
     * <p>You can use getAlias() to get the value of alias</p>
     * @param alias alias
     */
    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Gets the value of account.
     * @return the value of account
     */
    public String getAccount() {
        return account;
    }

    /**
     * Sets the account.
     * <p>You can use getAccount() to get the value of account</p>
     * @param account account
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Gets the value of headImage.
     * @return the value of headImage
     */
    public String getHeadImage() {
        return headImage;
    }

    /**
     * Sets the headImage.
     * <p>You can use getHeadImage() to get the value of headImage</p>
     * @param headImage headImage
     */
    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    /**
     * Gets the value of logined.
     * @return the value of logined
     */
    public boolean isLogined() {
        return logined;
    }

    /**
     * Sets the logined.
     * <p>You can use isLogined() to get the value of logined</p>
     * @param logined logined
     */
    public void setLogined(boolean logined) {
        this.logined = logined;
    }

    /**
     * Gets the value of loginTime.
     * @return the value of loginTime
     */
    public Date getLoginTime() {
        return loginTime;
    }

    /**
     * Sets the loginTime.
     * <p>You can use getLoginTime() to get the value of loginTime</p>
     * @param loginTime loginTime
     */
    public void setLoginTime(Date loginTime) {
        this.loginTime = loginTime;
    }

    /**
     * Gets the value of accountRole.
     * @return the value of accountRole
     */
    public int getAccountRole() {
        return accountRole;
    }

    /**
     * Sets the accountRole.
     * <p>You can use getAccountRole() to get the value of accountRole</p>
     * @param accountRole accountRole
     */
    public void setAccountRole(int accountRole) {
        this.accountRole = accountRole;
    }

    public static final void saveLogin(String account, String headImage, String alias, int accountRole){
        List<Account> accountList = DataSupport.where("account=?", account).find(Account.class);
        Account accountEntity;
        // A new account stores every field. An existing row only refreshes the login flag, login
        // time and head image; its alias and role stay as stored.
        if(accountList == null || accountList.isEmpty()){
            accountEntity = new Account();
            accountEntity.setAccount(account);
            accountEntity.setAlias(alias);
            accountEntity.setHeadImage(headImage);
            accountEntity.setLogined(true);
            accountEntity.setLoginTime(new Date());
            accountEntity.setAccountRole(accountRole);
            accountEntity.save();
        }else{
            accountEntity = accountList.get(0);
            accountEntity.setLogined(true);
            accountEntity.setLoginTime(new Date());
            accountEntity.setHeadImage(headImage);
            // LitePal's update skips fields holding their Java default value. That is why
            // exitLogin writes false through ContentValues instead.
            accountEntity.update(accountEntity.getId());
        }
    }

    /**
     * A null argument keeps the stored value; role is an Integer so it can be null. The account
     * must already exist, or get(0) throws on the empty list. The role goes through ContentValues,
     * so a role of 0 is written too.
     */
    public static final void changeAccount(String account, String headImage, String alias, Integer accountRole){
        List<Account> accountList = DataSupport.where("account=?", account).find(Account.class);
        Account accountEntity = accountList.get(0);
        accountEntity.setHeadImage(headImage == null ? accountEntity.getHeadImage() : headImage);
        accountEntity.setAlias(alias == null ? accountEntity.getAlias() : alias);
        accountEntity.setAccountRole(accountRole == null ? accountEntity.getAccountRole() : accountRole);
        accountEntity.update(accountEntity.getId());
        ContentValues values = new ContentValues();
        values.put("accountRole", accountEntity.getAccountRole());
        DataSupport.update(Account.class, values, accountEntity.getId());
    }

    /**
     * 返回第一个已登陆的用户，没有则返回null
     */
    public static final Account getLoginedUser(){
        // Returns the first match in query order. saveLogin never clears other rows, so more than
        // one row can be logined.
        List<Account> accounts = getAllAccount();
        Account accountEntity = null;
        for (Account account : accounts){
            if(account.isLogined()) {
                accountEntity = account;
                break;
            }
        }
        return accountEntity;
    }

    public static final List<Account> getAllAccount(){
        // Every saved row has an id above 0, so this selects all accounts.
        return DataSupport.where("id>?", "0").find(Account.class);
    }

    public static final void exitLogin(String account){
        // Acts on the given account's row, which must exist, or get(0) throws on the empty list.
        Account loginUser = DataSupport.where("account=?", account).find(Account.class).get(0);
        ContentValues values = new ContentValues();
        // ContentValues makes LitePal write the false, which a setter plus update would skip as a
        // default value.
        values.put("logined",false);
        DataSupport.update(Account.class, values, loginUser.getId());
    }
}
