package com.vallenor.library.repository

import com.vallenor.library.LibApplication
import com.vallenor.library.R

object RetrofitServiceBuilder {
    /**
     * Base URL of the pay service, from the settings.
     */
    val TCM_PAY_ENV: String
        get() = LibApplication.getInstance().getString(R.string.pay_server_url)
}
