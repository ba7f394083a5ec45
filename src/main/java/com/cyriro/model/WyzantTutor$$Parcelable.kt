/*
 * Wraps a WyzantTutor so it can pass through an Android Parcel using the Parceler runtime.
 * writeToParcel and CREATOR each start a fresh IdentityCollection and delegate to the static write
 * and read. write also calls WyzantTutorSubject's wrapper with the same collection for the
 * subjects list. Each field is written in a fixed order, which read must consume in exactly that
 * order, so the two change together. Nullable numbers carry a -1 or 1 flag before the value, and
 * the list carries -1 or its size.
 */
package com.cyriro.model

import android.os.Parcel
import android.os.Parcelable
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `WyzantTutor$$Parcelable`(private val wyzantTutor: WyzantTutor) : Parcelable,
    ParcelWrapper<WyzantTutor> {

    override fun describeContents(): Int {
        return 0
    }

    override fun getParcel(): WyzantTutor? {
        return wyzantTutor
    }

    /**
     * A fresh IdentityCollection is used for each top-level write, so reference tracking covers only this one
     * parcel.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        write(wyzantTutor, dest, flags, IdentityCollection())
    }

    companion object {
        @JvmStatic
        fun write(wyzantTutor: WyzantTutor, dest: Parcel, flags: Int, context: IdentityCollection) {
            // getKey returns -1 for a tutor not yet written with this collection; a repeat
            // instance is written as its key alone, so a shared reference is serialized once.
            val nextId: Int = context.getKey(wyzantTutor)
            if (nextId != -1) {
                dest.writeInt(nextId)
            } else {
                // put registers the tutor and returns the key that leads its full record.
                dest.writeInt(context.put(wyzantTutor))
                dest.writeString(wyzantTutor.profileUrl)
                dest.writeString(wyzantTutor.city)
                // Flag -1 means null and 1 means a value follows, so a null fee takes one int and
                // a fee of 40 takes two, 1 then 40.
                if (wyzantTutor.feePerHour == null) {
                    dest.writeInt(-1)
                } else {
                    dest.writeInt(1)
                    dest.writeInt(wyzantTutor.feePerHour?:0)
                }
                dest.writeString(wyzantTutor.imageUrl)
                if (wyzantTutor.subjects == null) {
                    dest.writeInt(-1)
                } else {
                    // An empty list writes 0 and nothing after it.
                    dest.writeInt(wyzantTutor.subjects!!.size)
                    for (subjectsItem: WyzantTutorSubject in wyzantTutor.subjects!!) {
                        // Subjects share this context, so a subject already written in this parcel
                        // is emitted as its key only.
                        com.cyriro.model.`WyzantTutorSubject$$Parcelable`.write(
                            subjectsItem,
                            dest,
                            flags,
                            context
                        )
                    }
                }
                dest.writeString(wyzantTutor.name)
                if (wyzantTutor.rating == null) {
                     dest.writeInt(-1);
                } else {
                    dest.writeInt(1)
                    dest.writeDouble(wyzantTutor.rating?:0.toDouble())
                }
                if (wyzantTutor.id == null) {
                    dest.writeInt(-1)
                } else {
                    dest.writeInt(1)
                    dest.writeInt(wyzantTutor.id?:0)
                }
                dest.writeString(wyzantTutor.state)
                dest.writeString(wyzantTutor.title)
            }
        }

        @JvmStatic
        fun read(source: Parcel, context: IdentityCollection): WyzantTutor {
            val assignedId: Int = source.readInt()
            // A known key means this tutor was already read from the parcel, so that same instance
            // is returned; a reserved key means it is still being built.
            return if (context.containsKey(assignedId)) {
                if (context.isReserved(assignedId)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                context.get<WyzantTutor>(assignedId)
            } else {
                val nextId: Int = context.reserve()
                val wyzantTutor = WyzantTutor()
                context.put(nextId, wyzantTutor)
                wyzantTutor.profileUrl = source.readString()
                wyzantTutor.city = source.readString()
                // The value is read only when the flag is not negative: ints 1, 40 give 40, and a
                // lone -1 gives null.
                wyzantTutor.feePerHour = if (source.readInt() < 0) null else source.readInt()
                wyzantTutor.imageUrl = source.readString()
                var subjects: ArrayList<WyzantTutorSubject>? = null
                // -1 restores a null list, 0 an empty one, and a size n reads n subjects in order.
                val subjectsLength: Int = source.readInt()
                if (subjectsLength < 0) {
                    subjects = null
                } else {
                    subjects =
                        ArrayList(subjectsLength)
                    for (subjectsIndex in 0 until subjectsLength) {
                        subjects.add(
                            com.cyriro.model.`WyzantTutorSubject$$Parcelable`.read(
                                source,
                                context
                            )
                        )
                    }
                }
                wyzantTutor.subjects = subjects
                wyzantTutor.name = source.readString()
                wyzantTutor.rating = if (source.readInt() < 0) null else source.readDouble()
                wyzantTutor.id = if (source.readInt() < 0) null else source.readInt()
                wyzantTutor.state = source.readString()
                wyzantTutor.title = source.readString()
                // The finished tutor is also stored under the writer's key, so later references to
                // that key in this parcel resolve to it.
                context.put(assignedId, wyzantTutor)
                wyzantTutor
            }
        }

        @JvmField
        val CREATOR = object : Parcelable.Creator<`WyzantTutor$$Parcelable`> {
            override fun newArray(size: Int): Array<`WyzantTutor$$Parcelable`?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): `WyzantTutor$$Parcelable` {
                // Each top-level unmarshal starts its own collection, matching writeToParcel.
                return `WyzantTutor$$Parcelable`(read(source, IdentityCollection()))
            }
        }
    }
}
