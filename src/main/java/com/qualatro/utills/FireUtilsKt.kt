/*
 * Top-level helpers that brand views using the organisation name and colour saved in Paper. Logos
 * and loaders are chosen by exact, case-sensitive name matches. Any other name, including the
 * default "BTG", falls to the else drawable.
 */
package com.qualatro.utills

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.qualatro.R
import io.paperdb.Paper

fun changeLogo(view: ImageView) {
    // "BTG" is used only when the key is absent, and it has no branch of its own.
    val organisationName:String? = Paper.book().read("organisationName", "BTG")
    view.setImageResource(
        when(organisationName){
           "123DENTIST"->R.drawable.dentist_123_logo
          "MCA"->R.drawable.mca_logo
            "TRILIUM DENTAL"->R.drawable.trillium_dental_logo
          "DCC"->R.drawable.dental_corp_logo
           "DCY"->R.drawable.dcy_logo
            else->R.drawable.logo_for_header
        }


    )
}
fun setLoaderBackground(view: ImageView) {
    val organisationName:String? = Paper.book().read("organisationName", "BTG")
    view.setImageResource(
        when(organisationName){
            "123DENTIST"->R.drawable.dentist_123_loader
            "MCA"->R.drawable.mca_loader
            "TRILIUM DENTAL"->R.drawable.trillium_dental_loader
           "DCC"->R.drawable.dental_corp_loader
           "DCY"->R.drawable.dcy_loader
            else->R.drawable.btg_loader
        }

    )
}

fun changeHeaderLayoutColor(view: View) {
    // The default "#123174" applies only when nothing is stored.
    val organisationColor:String? = Paper.book().read("organisationColor", "#123174")

    if(organisationColor!=null){
        // Color.parseColor throws on text it cannot read, such as "blue1". The empty catch then
        // leaves the background unchanged.
        try{
            view.setBackgroundColor(Color.parseColor(organisationColor))
        }catch (e:Exception){

        }

    }

}
