/*
 * Holds a serializable snapshot of device and app details in mutable string fields: OS, SDK and
 * app versions, device identity, locale, network addresses and an in-app instance id. The full
 * constructor sets every field. The empty constructor leaves the non-null fields as empty strings
 * and the nullable ones as null.
 */
package com.torviVo.android.rickAndMorty.models

import java.io.Serializable

// This class defines details about the user's device, such as hardware and software characteristics.
class DeviceDetails: Serializable {

    var osVersion: String = ""
    var appVersion: String = ""
    var versionSdk: String = ""
    var device: String = ""
    var model: String = ""
    var product: String = ""
    var language: String? = null
    var country: String? = null
    var manufacturer: String? = null

    var innerMacAddress: String? = null
    var outerMacAddress: String? = null
    var ipv4Address: String? = null
    var ipv6Address: String? = null
    var inAppInstanceId: String? = null

    /**
     * Only inAppInstanceId may be passed as null; the other parameters are non-null even where the
     * matching field is nullable.
     */
    constructor(
        language: String,
        country: String,
        manufacturer: String,

        appVersion: String,
        osVersion: String,
        versionSdk: String,
        device: String,
        model: String,
        product: String,

        innerMacAddress: String,
        outerMacAddress: String,
        ipv4Address: String,
        ipv6Address: String,

        inAppInstanceId: String?
    ) {
        this.language = language
        this.country = country
        this.osVersion = osVersion
        this.versionSdk = versionSdk
        this.appVersion = appVersion
        this.device = device
        this.model = model
        this.product = product
        this.manufacturer = manufacturer

        this.innerMacAddress = innerMacAddress
        this.outerMacAddress = outerMacAddress
        this.ipv4Address = ipv4Address
        this.ipv6Address = ipv6Address

        this.inAppInstanceId = inAppInstanceId
    }

    constructor() {
    }

}
