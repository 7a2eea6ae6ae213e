package com.bravavik.android.agreement

/**
 * Hears taps on the consent screen's privacy and user agreement links.
 */
interface AgreementClickListener {
    fun onClickPrivacyAgreement()

    fun onClickUserAgreement()
}
