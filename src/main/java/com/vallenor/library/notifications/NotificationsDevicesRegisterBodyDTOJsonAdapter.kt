/*
 * Converts NotificationsDevicesRegisterBodyDTO to and from JSON, mapping application_uid,
 * device_token, platform and version to applicationId, deviceId, platform and version. fromJson
 * sets applicationId and deviceId, which have to be present, and records in a bit mask whether
 * platform and version appeared. When both appeared it calls the plain constructor. Otherwise it
 * calls, through cached reflection, the constructor that also takes an Int mask and a marker,
 * which fills unset parameters with the DTO's default values. toJson always writes all four keys.
 */
package com.vallenor.library.notifications

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("UNCHECKED_CAST")
class NotificationsDevicesRegisterBodyDTOJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationsDevicesRegisterBodyDTO>() {
    /**
     * The position of each name is the index selectName returns, so this order must match the when
     * branches below.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("application_uid", "device_token", "platform", "version")

    /**
     * One non-null String adapter serves all four fields, so an explicit JSON null for any of them
     * throws unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "applicationId")

    @Volatile
    private var constructorRef: Constructor<NotificationsDevicesRegisterBodyDTO>? = null

    override fun toString(): String =
        "GeneratedJsonAdapter(${"NotificationsDevicesRegisterBodyDTO"})"

    override fun fromJson(reader: JsonReader): NotificationsDevicesRegisterBodyDTO {
        reader.beginObject()
        var applicationId: String? = null
        var deviceId: String? = null
        var platform: String? = null
        var version: String? = null
        // Starts with every bit set; clearing bit value 4 marks platform as read and clearing bit
        // value 8 marks version as read.
        var mask0 = -1
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> applicationId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("applicationId", "application_uid", reader)
                1 -> deviceId = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("deviceId", "device_token", reader)
                2 -> {
                    platform = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("platform", "platform", reader)
                    mask0 = mask0 and 0x00000004.inv()
                }
                3 -> {
                    version = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("version", "version", reader)
                    mask0 = mask0 and 0x00000008.inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // 0xfffffff3 is -1 with the bits for 4 and 8 cleared, meaning both were read; JSON with
        // platform but not version leaves 0xfffffffb and goes to the else branch.
        if (mask0 == 0xfffffff3.toInt()) {
            return NotificationsDevicesRegisterBodyDTO(
                applicationId = applicationId ?: throw Util.missingProperty("applicationId", "application_uid", reader),
                deviceId = deviceId ?: throw Util.missingProperty("deviceId", "device_token", reader),
                platform = platform!!,
                version = version!!
            )
        } else {
            // Looks up the constructor taking four Strings, the Int mask and the
            // default-constructor marker.
            val constructorRef =
                this.constructorRef
                    ?: NotificationsDevicesRegisterBodyDTO::class.java.getDeclaredConstructor(
                        String::class.java, String::class.java, String::class.java,
                        String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                    )
                        .also { this.constructorRef = it }
            // platform or version may be null here; their still-set bits in mask0 make the
            // constructor use defaults instead, and the trailing null fills the marker parameter.
            return constructorRef.newInstance(
                applicationId ?: throw Util.missingProperty("applicationId", "application_uid", reader),
                deviceId ?: throw Util.missingProperty("deviceId", "device_token", reader),
                platform,
                version,
                mask0,
                null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value_: NotificationsDevicesRegisterBodyDTO?) {
        // Null is rejected here; callers needing null output must wrap this adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("application_uid")
        stringAdapter.toJson(writer, value_.applicationId)
        writer.name("device_token")
        stringAdapter.toJson(writer, value_.deviceId)
        writer.name("platform")
        stringAdapter.toJson(writer, value_.platform)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
