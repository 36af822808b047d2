package com.zenvitec.buzzad.benefit.profile.domain.model

/**
 * Published on RxBus when the profile form is closed.
 */
class RxBusEventProfileViewClosed
