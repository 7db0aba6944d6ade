/*
 * Gives the navigation action from the verification screen to the login screen, as directions that
 * carry only the action id and no arguments.
 */
package com.jalletra.dirvercontacts.ui.fragments.verification;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.jalletra.dirvercontacts.R;

public class VerificationFragmentDirections {
  private VerificationFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionVerificationFragmentToLoginFragment() {
    return new ActionOnlyNavDirections(R.id.action_verificationFragment_to_loginFragment);
  }
}
