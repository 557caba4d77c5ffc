/*
 * Welcome screen: ChooseLogMethodFragment with the welcome sign-up layout.
 */
package com.dratezo.vista.login;

import com.dratezo.R;

public class WelcomeUserFragment extends ChooseLogMethodFragment {


    @Override
    protected int getLayoutId() {
        return R.layout.sign_up_layout_welcome;
    }

}
