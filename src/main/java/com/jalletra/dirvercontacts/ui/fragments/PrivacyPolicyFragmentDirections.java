/*
 * Builds the navigation action from the privacy-policy screen to the verification screen, with the
 * phone number as a required string argument. The static factory checks the number once, at
 * construction. getArguments then copies it into a new Bundle under the key phoneNumberWithCode,
 * so the receiving screen always finds that key.
 */
package com.jalletra.dirvercontacts.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavDirections;

import com.jalletra.dirvercontacts.R;

import java.util.HashMap;

public class PrivacyPolicyFragmentDirections {
  private PrivacyPolicyFragmentDirections() {
  }

  @NonNull
  public static ActionPrivacyPolicyFragmentToVerificationFragment actionPrivacyPolicyFragmentToVerificationFragment(@NonNull String phoneNumberWithCode) {
    return new ActionPrivacyPolicyFragmentToVerificationFragment(phoneNumberWithCode);
  }

  public static class ActionPrivacyPolicyFragmentToVerificationFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    @SuppressWarnings("unchecked")
    private ActionPrivacyPolicyFragmentToVerificationFragment(@NonNull String phoneNumberWithCode) {
      // Java does not enforce @NonNull, so a null from a caller is rejected here and never turns
      // into a missing Bundle entry later.
      if (phoneNumberWithCode == null) {
        throw new IllegalArgumentException("Argument \"phoneNumberWithCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumberWithCode", phoneNumberWithCode);
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      if (arguments.containsKey("phoneNumberWithCode")) {
        __result.putString("phoneNumberWithCode", (String) arguments.get("phoneNumberWithCode"));
      }
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_privacyPolicyFragment_to_verificationFragment;
    }
  }
}
