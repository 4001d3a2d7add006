/*
 * Declares three text getters: title, third step and submit.
 */
package cn.calvebex.fragment;

public interface StepTextProvider {
    String getTitleString();
    String getStepThirdString();
    String getSubmitString();
}
