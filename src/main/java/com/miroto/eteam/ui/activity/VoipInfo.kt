package com.miroto.eteam.ui.activity

import java.io.Serializable

/** The call details handed to the incoming-call screen under "content". */
class VoipInfo(
    val type: String?, val kind: Int, val uniqueReqID: String?, val uniqueReqID2: String?, val uid: String?,
    val arg6: String?, val arg7: String?, val arg8: String?, val sipUri: String?, val arg10: String?
) : Serializable
