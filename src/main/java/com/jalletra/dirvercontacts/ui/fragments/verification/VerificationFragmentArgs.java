/*
 * Carries the one required string argument, phoneNumberWithCode, for the verification screen and
 * moves it between an Android Bundle and a typed object. fromBundle reads and checks a Bundle,
 * toBundle writes the value back, and Builder creates an instance from a number or copies an
 * existing one. Each of these works on one name-to-value map, and equals, hashCode and toString
 * look only at that entry. A null or missing number is rejected with IllegalArgumentException,
 * both when read from a Bundle and when set through the Builder.
 */
package com.jalletra.dirvercontacts.ui.fragments.verification;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class VerificationFragmentArgs implements NavArgs {
  /**
   * Keyed by argument name; the only key ever stored is "phoneNumberWithCode", always with a
   * String value.
   */
  private final HashMap arguments = new HashMap();

  private VerificationFragmentArgs() {
  }

  /**
   * Copies the entries rather than keeping the map, so later changes made through the Builder do
   * not reach an instance already built.
   */
  private VerificationFragmentArgs(HashMap argumentsMap) {
    this.arguments.putAll(argumentsMap);
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static VerificationFragmentArgs fromBundle(@NonNull Bundle bundle) {
    VerificationFragmentArgs __result = new VerificationFragmentArgs();
    bundle.setClassLoader(VerificationFragmentArgs.class.getClassLoader());
    // A missing key and a key holding null both throw, so an instance returned from here always
    // holds a non-null number.
    if (bundle.containsKey("phoneNumberWithCode")) {
      String phoneNumberWithCode;
      phoneNumberWithCode = bundle.getString("phoneNumberWithCode");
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
    // The cast holds because every put in this class stores a String.
    return (String) arguments.get("phoneNumberWithCode");
  }

  @SuppressWarnings("unchecked")
  @NonNull
  public Bundle toBundle() {
    Bundle __result = new Bundle();
    if (arguments.containsKey("phoneNumberWithCode")) {
      String phoneNumberWithCode = (String) arguments.get("phoneNumberWithCode");
      __result.putString("phoneNumberWithCode", phoneNumberWithCode);
    }
    return __result;
  }

  @Override
  @SuppressWarnings("RedundantIfStatement")
  public boolean equals(Object object) {
    if (this == object) {
        return true;
    }
    if (object == null || getClass() != object.getClass()) {
        return false;
    }
    VerificationFragmentArgs that = (VerificationFragmentArgs) object;
    // Key presence is compared first, so an instance without the entry never equals one that has
    // it.
    if (arguments.containsKey("phoneNumberWithCode") != that.arguments.containsKey("phoneNumberWithCode")) {
      return false;
    }
    if (getPhoneNumberWithCode() != null ? !getPhoneNumberWithCode().equals(that.getPhoneNumberWithCode()) : that.getPhoneNumberWithCode() != null) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // With a value whose hash is h, the result is 31 * 1 + h = 31 + h; a null value gives 31.
    result = 31 * result + (getPhoneNumberWithCode() != null ? getPhoneNumberWithCode().hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    return "VerificationFragmentArgs{"
        + "phoneNumberWithCode=" + getPhoneNumberWithCode()
        + "}";
  }

  public static class Builder {
    private final HashMap arguments = new HashMap();

    /**
     * Starts from a copy of the other instance's entries, so setters here leave the original
     * unchanged.
     */
    public Builder(VerificationFragmentArgs original) {
      this.arguments.putAll(original.arguments);
    }

    public Builder(String phoneNumberWithCode) {
      if (phoneNumberWithCode == null) {
        throw new IllegalArgumentException("Argument \"phoneNumberWithCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumberWithCode", phoneNumberWithCode);
    }

    @NonNull
    public VerificationFragmentArgs build() {
      // The constructor copies this map, so the Builder can keep being changed and reused after
      // build.
      VerificationFragmentArgs result = new VerificationFragmentArgs(arguments);
      return result;
    }

    @NonNull
    public Builder setPhoneNumberWithCode(@NonNull String phoneNumberWithCode) {
      if (phoneNumberWithCode == null) {
        throw new IllegalArgumentException("Argument \"phoneNumberWithCode\" is marked as non-null but was passed a null value.");
      }
      this.arguments.put("phoneNumberWithCode", phoneNumberWithCode);
      return this;
    }

    @SuppressWarnings("unchecked")
    public String getPhoneNumberWithCode() {
      return (String) arguments.get("phoneNumberWithCode");
    }
  }
}
