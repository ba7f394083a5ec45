/*
 * Wraps an ExamDisplayConfig as an Android Parcelable using the same identity scheme as the exam
 * config wrapper. The parcel holds a leading identity int, followed either by nothing for an
 * instance already written or by its two fields. write and read must agree on the field order,
 * which is showTimer then startingIndex rather than the declaration order. If only one side were
 * changed, the flag would load into the index and the index into the flag.
 */
package com.cyriro.config

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ExamDisplayConfig$$Parcelable`(
    private val parcel: ExamDisplayConfig
) : Parcelable, ParcelWrapper<ExamDisplayConfig> {

    override fun describeContents(): Int = 0

    override fun getParcel(): ExamDisplayConfig = this.parcel

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(this.parcel, parcel, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<`ExamDisplayConfig$$Parcelable`> =
            object : Parcelable.Creator<`ExamDisplayConfig$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `ExamDisplayConfig$$Parcelable` {
                    return `ExamDisplayConfig$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`ExamDisplayConfig$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        fun read(parcel: Parcel, identityMap: IdentityCollection): ExamDisplayConfig {
            val identity = parcel.readInt()
            // An identity seen before refers back to an already read instance
            if (identityMap.containsKey(identity)) {
                // Reading stops if the identity is reserved but its instance is still being built.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get<ExamDisplayConfig>(identity)
            }
            val reservation = identityMap.reserve()
            val config = ExamDisplayConfig()
            identityMap.put(reservation, config)
            // Only 1 becomes true; any other int gives false.
            config.showTimer = parcel.readInt() == 1
            config.startingIndex = parcel.readInt()
            identityMap.put(identity, config)
            return config
        }

        @JvmStatic
        fun write(config: ExamDisplayConfig, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(config)
            // A key other than -1 means this instance was already written to this parcel, so only
            // the key goes out.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // For createWithStartingIndex(3, false), the ints written are the new key, then 0,
                // then 3.
                parcel.writeInt(identityMap.put(config))
                parcel.writeInt(if (config.showTimer) 1 else 0)
                parcel.writeInt(config.startingIndex)
            }
        }
    }
}
