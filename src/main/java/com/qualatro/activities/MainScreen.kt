package com.qualatro.activities

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.widget.Button

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.qualatro.R
import com.qualatro.adapters.singleButtonDialog
import com.qualatro.fragments.Invoices
import com.qualatro.fragments.NotificationListFragments
import com.qualatro.fragments.OpportunityListFragments
import com.qualatro.fragments.ShiftListFragments

import io.paperdb.Paper

/**
 * The signed-in home: one fragment per bottom navigation item, and the help button that the
 * fragments fill after each load.
 */
class MainScreen : BaseActivity() {
    /**
     * These fields are public so fragments and tests can reach them. The fragments set helpContent
     * after each load.
     */
    var bottomNavigationView: BottomNavigationView? = null
    var shiftListfragments: ShiftListFragments? = null
    var notificationListFragments: NotificationListFragments? = null
    var helpContent: String? = null
    private val tabs = HashMap<Int, Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.main_screen)
        findViewById<Button>(R.id.help_button).setOnClickListener {
            // Tapping does nothing until a tab's reply has set helpContent.
            helpContent?.let { singleButtonDialog(this, it, "Ok") {} }
        }
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        // Returning true shows the item as selected in the bar.
        bottomNavigationView!!.setOnNavigationItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        // The shifts tab opens first. showTab also falls back to shifts for any id it does not
        // know.
        showTab(R.id.shifts)
        if (!hasLocationPermission()) {
            // getlocationLocal does nothing until this permission is granted.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
        }
    }

    /**
     * Each tab's fragment is made once and then detached and attached again, so it stays bound to
     * this activity while a reply is on its way, and it reloads each time it is shown.
     */
    private fun showTab(itemId: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        // Detached, not removed: the fragment keeps its instance and its activity, and only its
        // view is torn down.
        supportFragmentManager.findFragmentById(R.id.container)?.let { transaction.detach(it) }
        val fragment = tabs[itemId]
        if (fragment != null) {
            transaction.attach(fragment)
        } else {
            val created: Fragment = when (itemId) {
                R.id.opportunities -> OpportunityListFragments()
                R.id.invoices -> Invoices()
                R.id.notifications -> NotificationListFragments().also { notificationListFragments = it }
                else -> ShiftListFragments().also { shiftListfragments = it }
            }
            // Cached per item id, so reselecting a tab reuses the same instance. This keeps
            // shiftListfragments and notificationListFragments pointing at the fragment that is
            // shown.
            tabs[itemId] = created
            transaction.add(R.id.container, created)
        }
        // commit is asynchronous, so the fragment shows only after the main looper runs.
        transaction.commit()
    }

    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    /**
     * Stores the device's last known location as Paper "latitude"/"longitude"; without the
     * permission or a known location the stored values stay as they are.
     */
    fun getlocationLocal() {
        if (!hasLocationPermission()) return
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only enabled providers are read, and the newest fix by time wins. For example, a GPS fix
        // with time 1 loses to a network fix with time 2.
        val location = locationManager.getProviders(true)
            .mapNotNull { locationManager.getLastKnownLocation(it) }
            .maxByOrNull { it.time } ?: return
        // Stored as strings, e.g. "43.65" and "-79.38".
        Paper.book().write("latitude", location.latitude.toString())
        Paper.book().write("longitude", location.longitude.toString())
    }
}
