/*
 * Wraps an ExamConfig as an Android Parcelable and serialises it field by field. write and read
 * must handle the values in one fixed order: an identity int, questionCount, the knowledge-area
 * list, the flagged flag, the serial list, the tracking flag and examMode. An IdentityCollection
 * passed through both calls lets an instance that was already written be sent again as its
 * identity alone and restored as the same object. Each writeToParcel and createFromParcel call
 * starts a fresh collection, so that sharing only spans one top-level wrap.
 */
package com.cyriro.config

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `ExamConfig$$Parcelable`(
    private val parcel: ExamConfig
) : Parcelable, ParcelWrapper<ExamConfig> {

    override fun describeContents(): Int = 0

    override fun getParcel(): ExamConfig = this.parcel

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        write(this.parcel, parcel, flags, IdentityCollection())
    }

    companion object {
        @JvmField
        @Suppress("unused")
        val CREATOR: Parcelable.Creator<`ExamConfig$$Parcelable`> =
            object : Parcelable.Creator<`ExamConfig$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `ExamConfig$$Parcelable` {
                    return `ExamConfig$$Parcelable`(read(parcel, IdentityCollection()))
                }

                override fun newArray(size: Int): Array<`ExamConfig$$Parcelable`?> {
                    return arrayOfNulls(size)
                }
            }

        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun read(parcel: Parcel, identityMap: IdentityCollection): ExamConfig {
            val identity = parcel.readInt()
            // An identity seen before refers back to an already read instance
            if (identityMap.containsKey(identity)) {
                // A reserved identity whose instance is still being built cannot be resolved, so
                // reading stops here.
                if (identityMap.isReserved(identity)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return identityMap.get<ExamConfig>(identity)
            }
            // The empty instance is registered under a reserved slot before any field is read.
            val reservation = identityMap.reserve()
            val config = ExamConfig()
            identityMap.put(reservation, config)
            config.questionCount = parcel.readInt()
            // A negative size marks a null list
            val areaCount = parcel.readInt()
            // A size of -1 restores null, while 0 restores an empty list, so null and empty stay
            // distinct across the parcel.
            val areas: ArrayList<String?>?
            if (areaCount < 0) {
                areas = null
            } else {
                areas = ArrayList(areaCount)
                for (i in 0 until areaCount) {
                    areas.add(parcel.readString())
                }
            }
            // The cast is unchecked and the elements are not inspected, so any element read back
            // as null stays in the list.
            config.includedKnowledgeAreas = areas as List<String>?
            config.flaggedQuestionsOnly = parcel.readInt() == 1
            // As with the flag just read, only 1 counts as true. The serial list that follows uses
            // the same size-or-minus-one layout.
            val serialCount = parcel.readInt()
            var serials: ArrayList<String?>? = null
            if (serialCount >= 0) {
                serials = ArrayList(serialCount)
                for (i in 0 until serialCount) {
                    serials.add(parcel.readString())
                }
            }
            config.questionSerials = serials as List<String>?
            config.trackQuestionsAnswered = parcel.readInt() == 1
            config.examMode = parcel.readInt()
            // The instance is registered under the parcel's identity only after every field is
            // read, so later references to that identity in the same parcel return this complete
            // instance.
            identityMap.put(identity, config)
            return config
        }

        @JvmStatic
        fun write(config: ExamConfig, parcel: Parcel, flags: Int, identityMap: IdentityCollection) {
            val identity = identityMap.getKey(config)
            // getKey gives -1 for an instance that is not yet in this collection. A known instance
            // is written as its key only, with no fields.
            if (identity != -1) {
                parcel.writeInt(identity)
            } else {
                // put registers the instance and returns its new key, which is written ahead of
                // the field data. For createDefault's values, the ints written are the key, then
                // 10, -1, 0, -1, 1, 1.
                parcel.writeInt(identityMap.put(config))
                parcel.writeInt(config.questionCount)
                val areas = config.includedKnowledgeAreas
                if (areas == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(areas.size)
                    for (area in areas) {
                        parcel.writeString(area)
                    }
                }
                parcel.writeInt(if (config.flaggedQuestionsOnly) 1 else 0)
                val serials = config.questionSerials
                if (serials == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(serials.size)
                    for (serial in serials) {
                        parcel.writeString(serial)
                    }
                }
                parcel.writeInt(if (config.trackQuestionsAnswered) 1 else 0)
                parcel.writeInt(config.examMode)
            }
        }
    }
}
