package com.cyriro.model

import org.parceler.Parcel

/**
 * Serialized through WyzantTutorSubject$$Parcelable, which writes and reads the fields in order.
 */
@Parcel
class WyzantTutorSubject(var name: String? = null, var description: String? = null)
