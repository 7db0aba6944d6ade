/*
 * Reads the privacy-policy screen's arguments from a navigation Bundle into a map, and a typed
 * getter returns them from there. The constructor is private, so fromBundle is the only way to get
 * an instance. It throws when the phone number is missing or null, so a built instance always
 * holds a non-null string for it.
 */
package com.jalletra.dirvercontacts.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class PrivacyPolicyFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name, filled once inside fromBundle and only read after that.
   */
  private final HashMap arguments = new HashMap();

  private PrivacyPolicyFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static PrivacyPolicyFragmentArgs fromBundle(@NonNull Bundle bundle) {
    PrivacyPolicyFragmentArgs __result = new PrivacyPolicyFragmentArgs();
    bundle.setClassLoader(PrivacyPolicyFragmentArgs.class.getClassLoader());
    // The phone number is required: a missing key or a null value throws.
    if (bundle.containsKey("phoneNumberWithCode")) {
      String phoneNumberWithCode = bundle.getString("phoneNumberWithCode");
      if (phoneNumberWithCode == null) {
        throw new IllegalArgumentException("Argument \"phoneNumberWithCode\" is marked as non-null but was passed a null value.");
      }
      __result.arguments.put("phoneNumberWithCode", phoneNumberWithCode);
    } else {
      throw new IllegalArgumentException("Required argument \"phoneNumberWithCode\" is missing and does not have an android:defaultValue");
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public String getPhoneNumberWithCode() {
    return (String) arguments.get("phoneNumberWithCode");
  }
}
