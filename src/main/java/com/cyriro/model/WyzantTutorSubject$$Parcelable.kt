/*
 * Packs a subject into an Android Parcel and rebuilds it under the Parceler wrapper contract.
 * write tags each instance with an id from an IdentityCollection shared across one parcel, and
 * read uses its own collection to map those ids back, so repeated references come back as one
 * object. The fields follow in a fixed order, name then description, and read must take them in
 * that same order.
 */
package com.cyriro.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `WyzantTutorSubject$$Parcelable`(private val wyzantTutorSubject: WyzantTutorSubject) : Parcelable,
    ParcelWrapper<WyzantTutorSubject> {

    override fun describeContents(): Int {
        // No file descriptors are written, so no content flags are reported.
        return 0
    }

    override fun getParcel(): WyzantTutorSubject? {
        return wyzantTutorSubject
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(wyzantTutorSubject, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmStatic
        fun write(subject: WyzantTutorSubject, dest: Parcel, flags: Int, context: IdentityCollection) {
            // A subject already written in this parcel is written as its id alone
            val nextId: Int = context.getKey(subject)
            // For one subject written twice, the stream holds a new id, name and description, then
            // only the id again; read returns the same object for both.
            if (nextId != -1) {
                dest.writeInt(nextId)
            } else {
                // The id that put assigns is written before the fields, so read, not knowing it
                // yet, takes the fields that follow.
                dest.writeInt(context.put(subject))
                // Must match the order in read; writeString accepts null, so a missing description
                // still round-trips.
                dest.writeString(subject.name)
                dest.writeString(subject.description)
            }
        }

        @JvmStatic
        fun read(source: Parcel, context: IdentityCollection): WyzantTutorSubject {
            // The first int is either a reference to a subject already read or the id of a new one
            // whose fields follow.
            val assignedId: Int = source.readInt()
            return if (context.containsKey(assignedId)) {
                // A reserved id belongs to an object still being built, so reaching it again means
                // a reference back into itself.
                if (context.isReserved(assignedId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                context.get<WyzantTutorSubject>(assignedId)
            } else {
                // The slot is reserved before the fields are read, so a nested read reaching this
                // object would see it as reserved.
                val nextId: Int = context.reserve()
                val subject = WyzantTutorSubject()
                context.put(nextId, subject)
                subject.name = source.readString()
                subject.description = source.readString()
                // Also keyed by the id from the stream, which later references to this subject in
                // the same parcel carry.
                context.put(assignedId, subject)
                subject
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<`WyzantTutorSubject$$Parcelable`> {
            override fun newArray(size: Int): Array<`WyzantTutorSubject$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): `WyzantTutorSubject$$Parcelable` {
                // Each parcel gets a fresh collection, so ids only mean something within one
                // parcel.
                return `WyzantTutorSubject$$Parcelable`(read(source, IdentityCollection()))
            }
        }
    }
}
