/*
 * Serializable callback taking the activity, the password grid view and the entered password
 * string.
 */
package cn.calvebex.entity;

import android.app.Activity;

import com.jungly.gridpasswordview.GridPasswordView;

import java.io.Serializable;

public interface PasswordInputSuccess extends Serializable{
    void inputSuccess(Activity act, GridPasswordView gridPasswordView, String password);
}
