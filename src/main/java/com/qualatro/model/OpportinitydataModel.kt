/*
 * Bundles a list of OpportinityJobsData with two coordinates kept as Strings, serializable
 * together as one value.
 */
package com.qualatro.model

import java.io.Serializable
import java.util.ArrayList

data class OpportinitydataModel(

        val jobs: ArrayList<OpportinityJobsData>,
        val my_latitude: String,
        val my_longitude: String
) : Serializable
