/*
 * Mutable holder for a status, a description and optional card info.
 */
package com.mellebex.unicom.autoauthsdk.service.bean

data class AuthResult(
    var status: String,
    var desc: String,
    var cardInfo: String? = null,
)
