package com.dorlalin.appupdatemodular

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A version of the app as the update service describes it: build is its version code, version its name,
 * fileURL where its installer is, installState 2 a forced update.
 */
@Parcelize
data class UpdateInfo(
    val addTime: String?,
    val startImgUrl: String?,
    val build: Int,
    val bundle: String?,
    val fileSize: Int,
    val fileURL: String?,
    val icon: String?,
    val id: Int,
    val installState: Int,
    val mergeAddTime: String?,
    val mergeBuild: Int,
    val mergeID: Int,
    val mergeSize: Int,
    val mergeType: Int,
    val name: String?,
    val state: Int,
    val stateInfo: String?,
    val type: Int,
    val typeInfo: String?,
    val updateRemark: String?,
    val version: String
) : Parcelable
