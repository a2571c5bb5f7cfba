/*
 * Hosts HomeFragment, ConfigFragment and InfoFragment in bare FragmentActivity instances and
 * drives them through Robolectric shadows. The home test serves HTTP on a fixed local port, fakes
 * connectivity and Wi-Fi through the ConnectivityManager and WifiManager shadows, turns on the
 * refresh switch and waits for the card colours. The config test adds, edits and removes endpoints
 * through the options menu, a long press and swipe options, using synthetic MotionEvents; editor()
 * fills the dialog, and the toast and StorePreferences are checked after each step. Every step
 * that posts work idles the main looper before its result is read.
 */
package com.cyvanor.cloudservices.ui

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.Switch
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.cyvanor.cloudservices.R
import com.cyvanor.cloudservices.helpers.ApplicationContext
import com.cyvanor.cloudservices.helpers.StorePreferences
import com.cyvanor.cloudservices.support.AppRule
import com.cyvanor.cloudservices.ui.config.ConfigFragment
import com.cyvanor.cloudservices.ui.home.HomeFragment
import com.cyvanor.cloudservices.ui.info.InfoFragment
import com.google.android.material.textfield.TextInputEditText
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowNetwork
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowWifiInfo

/** The other version's Java screens, each in a plain FragmentActivity. */
@RunWith(AndroidJUnit4::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LegacyScreensTest {
    @get:Rule
    val rule = AppRule()

    /**
     * commitNow attaches the fragment's view before returning; idle then runs whatever the
     * fragment posted to the main looper.
     */
    private fun host(fragment: Fragment): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * Reads only the rows currently laid out as children, not every adapter item.
     */
    private fun RecyclerView.titles() = (0 until childCount).map { getChildAt(it).requireViewById<TextView>(R.id.title).text.toString() }

    @Test
    fun homePollsTheAssetEndpointsWhileConnected() {
        // The client port of each request: a released connection is used again by the next check.
        val clients = CopyOnWriteArrayList<Int>()
        // Each request records its client port and gets status 200 with the 2-byte body ok, the
        // length declared in sendResponseHeaders.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 18080), 0).apply {
            createContext("/") { clients.add(it.remoteAddress.port); it.sendResponseHeaders(200, 2); it.responseBody.write("ok".toByteArray()); it.close() }
            start()
        }
        try {
            val activity = host(HomeFragment())
            val list = activity.requireViewById<RecyclerView>(R.id.endpoint_list)
            assertEquals(listOf("Local web server", "Example"), list.titles())
            // Two endpoints are stored before anything is edited.
            assertEquals(2, StorePreferences.getEndPoints().size)
            assertEquals("Not connected", activity.requireViewById<TextView>(R.id.network_status).text)

            val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
            // A network that drops again before its info is read leaves the screen as it was.
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(ShadowNetwork.newInstance(99)) }
            assertEquals("Not connected", activity.requireViewById<TextView>(R.id.network_status).text)
            // The device joins the Wi-Fi network "lab".
            val network = connectivity.activeNetwork!!
            // A connected Wi-Fi NetworkInfo; mTypeName is set by reflection because the screen
            // shows the type name, checked as WIFI below.
            val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
            shadowOf(connectivity).addNetwork(network, wifi)
            // The SSID is set with quotes, as WifiInfo reports it, and the status text is expected
            // to show lab without them.
            shadowOf(activity.getSystemService(WifiManager::class.java)!!).setConnectionInfo(
                ShadowWifiInfo.newInstance().also { shadowOf(it).setSSID("\"lab\"") })
            shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(network) }
            assertEquals("WIFI", activity.requireViewById<TextView>(R.id.network_name).text)
            assertEquals("lab", activity.requireViewById<TextView>(R.id.network_status).text)
            // Checking the switch starts the repeated checks that the loop below waits for.
            activity.requireViewById<Switch>(R.id.refresh_switch).isChecked = true

            fun colours() = (0 until list.childCount).map { (list.getChildAt(it) as CardView).cardBackgroundColor.defaultColor }
            // Expected order: first card success, second card failed.
            val expected = listOf(R.color.success, R.color.failed).map { ContextCompat.getColor(activity, it) }
            val end = System.currentTimeMillis() + 20_000
            // Each pass moves the main looper's clock 500 ms so poll timers fire, then sleeps so
            // request threads can finish; it stops once both colours match and at least two
            // requests have arrived, or after 20 s.
            while ((colours() != expected || clients.size < 2) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
                Thread.sleep(20)
            }
            assertEquals(expected, colours())
            // With at least two requests recorded, one distinct client port means that every check
            // went over the same connection.
            assertEquals(1, clients.distinct().size)
        } finally {
            server.stop(0)
        }
    }

    /**
     * All events of one gesture share downTime, while eventTime is the current uptime; the event
     * goes to the list as a screen touch would.
     */
    private fun touch(view: View, action: Int, x: Float, y: Float, downTime: Long) =
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0))

    /** Swipes a row left to show its options, then taps the option [optionId]. */
    private fun swipeAndTap(list: RecyclerView, row: Int, optionId: Int) {
        val child = list.getChildAt(row)
        // Every touch stays on the vertical middle of the row.
        val y = child.top + child.height / 2f
        // Starts 10 px from the right edge and moves left 40 px per step for ten steps, releasing
        // 400 px from the start.
        val start = list.width - 10f
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, start, y, down)
        for (step in 1..10) touch(list, MotionEvent.ACTION_MOVE, start - step * 40f, y, down)
        touch(list, MotionEvent.ACTION_UP, start - 400f, y, down)
        shadowOf(Looper.getMainLooper()).idle()
        // The option view belongs to the row and is reachable once the swipe has opened it.
        val option = child.requireViewById<View>(optionId)
        val at = IntArray(2).also { option.getLocationInWindow(it) }
        val listAt = IntArray(2).also { list.getLocationInWindow(it) }
        // Converts the option's window position to list coordinates and aims at its horizontal
        // centre; for example, an option at x 300 in a list at x 0 that is 80 px wide is tapped at
        // x 340.
        val x = at[0] - listAt[0] + option.width / 2f
        // A new downTime, so the tap is a separate gesture from the swipe.
        val tap = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, x, y, tap)
        touch(list, MotionEvent.ACTION_UP, x, y, tap)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Fills the editor dialog on screen and presses OK. */
    private fun editor(name: String? = null, url: String? = null) {
        // The editor dialog is taken to be the most recently shown AlertDialog.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        name?.let { dialog.findViewById<TextInputEditText>(R.id.name)!!.setText(it) }
        url?.let { dialog.findViewById<TextInputEditText>(R.id.url)!!.setText(it) }
        // Presses the positive button, then idles so the fragment's result handling and toast run
        // before the checks.
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun configAddsEditsAndRemovesEndpoints() {
        // ApplicationContext is initialised with a throwaway activity before the fragment is
        // hosted, then with the host activity once it exists.
        ApplicationContext.getInstance().init(Robolectric.buildActivity(FragmentActivity::class.java).setup().get())
        val fragment = ConfigFragment()
        val activity = host(fragment)
        ApplicationContext.getInstance().init(activity)
        val list = activity.requireViewById<RecyclerView>(R.id.endpoint_list)
        // Names sorted, so the checks do not depend on the stored order.
        fun stored() = StorePreferences.getEndPoints().map { it.name }.sorted()
        assertEquals(listOf("Local web server", "Example"), list.titles())

        // Calls the fragment's menu handler directly with a fake item, without inflating a menu.
        fragment.onOptionsItemSelected(RoboMenuItem(R.id.menu_add_endpoint))
        editor(name = "Added", url = "https://added.test")
        assertEquals("Endpoint has been added successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Added", "Example", "Local web server"), stored())

        // Long press on the first row opens its editor.
        val first = list.getChildAt(0)
        // Down and up 1 s apart on the main looper's clock, 20 px from the left, make the gesture
        // a long press on the first row.
        val down = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, 20f, first.top + first.height / 2f, down)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        touch(list, MotionEvent.ACTION_UP, 20f, first.top + first.height / 2f, down)
        editor(name = "Renamed")
        assertEquals("Endpoint has been updated successfully", ShadowToast.getTextOfLatestToast())
        // The rename keeps the row in place, at index 0.
        assertEquals("Renamed", list.titles()[0])
        assertEquals(listOf("Added", "Example", "Renamed"), stored())

        // The swipe options: edit, then delete.
        swipeAndTap(list, 1, R.id.edit_endpoint)
        editor(name = "Edited")
        assertEquals("Endpoint has been updated successfully", ShadowToast.getTextOfLatestToast())
        swipeAndTap(list, 2, R.id.delete_endpoint)
        // The removal dialog is accepted without changing any field.
        editor()
        assertEquals("Endpoint has been removed successfully", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Edited", "Renamed"), stored())
        // Both the store and the adapter end with two endpoints.
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun infoShowsTheHelpPage() {
        val activity = host(InfoFragment())
        // The help page is expected to load from the app's bundled assets.
        assertEquals("file:///android_asset/help.html", shadowOf(activity.requireViewById<WebView>(R.id.intro)).lastLoadedUrl)
    }
}
