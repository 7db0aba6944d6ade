/*
 * Declares a screen that adds nothing beyond what BaseActivity provides.
 */
package com.jalletra.dirvercontacts.ui.activities

import com.jalletra.dirvercontacts.ui.BaseActivity

class PrivacyPolicyActivity : BaseActivity() {
}
