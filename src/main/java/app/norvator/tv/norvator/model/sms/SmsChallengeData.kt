package app.norvator.tv.norvator.model.sms

/** The SMS login phone number and the code the user typed. */
data class SmsChallengeData(
    val msisdn: String,
    val smsCode: String
)
