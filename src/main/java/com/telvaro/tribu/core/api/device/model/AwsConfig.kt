/*
 * Gson model holding three nullable strings, filled from the snake_case JSON keys. The private
 * setters mean code outside the class cannot change them, while Gson writes the fields directly.
 * equals and hashCode compare all three with null-safe checks.
 */
package com.telvaro.tribu.core.api.device.model

import com.google.gson.annotations.SerializedName

class AwsConfig {

    @SerializedName("aws_access_key_id")
    var awsAccessKeyId: String? = null
        private set

    @SerializedName("aws_secret_access_key")
    var awsSecretAccessKey: String? = null
        private set

    @SerializedName("aws_bucket")
    var awsBucket: String? = null
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AwsConfig) return false

        if (awsAccessKeyId != other.awsAccessKeyId) return false
        if (awsSecretAccessKey != other.awsSecretAccessKey) return false
        if (awsBucket != other.awsBucket) return false

        return true
    }

    override fun hashCode(): Int {
        // A null field contributes 0, so a config with all three fields null hashes to 0.
        var result = awsAccessKeyId?.hashCode() ?: 0
        result = 31 * result + (awsSecretAccessKey?.hashCode() ?: 0)
        result = 31 * result + (awsBucket?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AwsConfig(" +
                "awsAccessKeyId=$awsAccessKeyId, " +
                "awsSecretAccessKey=$awsSecretAccessKey, " +
                "awsBucket=$awsBucket)"
    }


}
