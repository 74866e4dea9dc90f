/*
 * Shows wallpaper images in a swipeable pager inside a drag-to-dismiss activity and lets the user
 * apply the current image as wallpaper or save it to the gallery. Images come either from a
 * Background list and start position in the launching extras, or from a single image URI shared
 * with ACTION_SEND. onStart runs onNewIntent to load that state, then wires the buttons, then
 * calls initUi, which builds the pager and creates toasty. showMessage needs toasty, so messages
 * can only be shown after the first onStart. Applying goes through the system crop screen, and
 * appliedSuccessfully carries the outcome to onResume.
 */
package com.torviVo.android.rickAndMorty.features.images

import android.animation.LayoutTransition
import android.app.WallpaperManager
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.provider.MediaStore
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.hardik.clickshrinkeffect.applyClickShrink
import com.prathameshmore.toastylibrary.Toasty
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.AndroidBarsManager
import com.torviVo.android.rickAndMorty.common.DefaultExceptionHandler
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.common.PermissionManager
import com.torviVo.android.rickAndMorty.models.Background
import com.torviVo.android.rickAndMorty.models.MessageType
import xyz.klinker.android.drag_dismiss.activity.DragDismissActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

/**
 * Extra keys: the start page index (an Int, default 0) and the Serializable ArrayList of
 * Background items the pager shows.
 */
const val IMAGE_POSITION_PARAM = "IMAGE_POSITION_PARAM"
const val IMAGE_LIST_PARAM = "IMAGE_LIST_PARAM"

class ImageActivity() : DragDismissActivity(), ImageFragment.ImageFragmentListener,
    Parcelable {

    private var imageList: ArrayList<Background>? = null
    /**
     * Set only from an ACTION_SEND image intent and never cleared. While it is non-null, the apply
     * button sends this URI to the crop screen instead of the displayed page.
     */
    private var imageFileUri: Uri? = null
    private var imgPos = 0
    private lateinit var toasty: Toasty
    /**
     * Three states: null means nothing to report, true means the crop screen was launched, and
     * false means applying did not launch it. onResume consumes the value and resets it.
     */
    private var appliedSuccessfully: Boolean? = null
    /**
     * Stays uninitialized when there is neither a list nor a shared URI, so every read of it is
     * guarded by isInitialized.
     */
    private lateinit var adapter: ImageSliderPagerAdapter

    constructor(parcel: Parcel) : this() {
        imgPos = parcel.readInt()
        imageFileUri = parcel.readParcelable(Uri::class.java.classLoader)
    }

    override fun onCreateContent(
        inflater: LayoutInflater?,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater?.inflate(R.layout.activity_image, parent, false) as View
    }

    override fun onStart() {
        super.onStart()
        // Replaces the process-wide default handler on every start, not just the handler for this
        // activity's thread.
        Thread.setDefaultUncaughtExceptionHandler(DefaultExceptionHandler(this))

        // Reads the launching intent on every start, so the extras and any shared image URI are
        // loaded before initUi builds the pager from them. A restart keeps the image the user
        // swiped to.
        if (::adapter.isInitialized) intent.putExtra(IMAGE_POSITION_PARAM, findViewById<ViewPager2>(R.id.imageActivityViewPager).currentItem)
        onNewIntent(intent)
        initClicks()
        initUi()

    }

    private fun initClicks() {
        findViewById<TextView>(R.id.imageActivityApplyBtn).applyClickShrink()
        findViewById<TextView>(R.id.imageActivitySaveBtn).applyClickShrink()

        // Set wallpaper
        findViewById<TextView>(R.id.imageActivityApplyBtn).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                // A shared URI is handed over as is. Only the bitmap path, which writes a new
                // MediaStore image, checks storage permission first.
                if (imageFileUri != null) {
                    setWallpaperFromUri(imageFileUri!!)
                }else{
                    // Without permission the tap only triggers the request. The user has to tap
                    // again once it is granted, because onRequestPermissionsResult only shows a
                    // message.
                    if (PermissionManager.checkForStoragePermission(this@ImageActivity))
                        appliedSuccessfully = setDisplayedBitmapAsWallpaper()
                    else
                        PermissionManager.askForStoragePermission(this@ImageActivity)
                }
            }
        })

        findViewById<TextView>(R.id.imageActivitySaveBtn).setOnClickListener(object :
            OnSingleClickListener() {
            override fun onSingleClick(v: View?) {
                if (PermissionManager.checkForStoragePermission(this@ImageActivity)) {
                    // Null when the current page has no bitmap or the MediaStore insert threw.
                    // Each successful tap adds another gallery entry.
                    val uri = saveDisplayedBitmapToGallery()
                    if(uri != null){
                        showMessage("Wallpaper Saved to Gallery", MessageType.SUCCESS)
                    }else{
                        showMessage("Problem Saving this Wallpaper", MessageType.FAILURE)
                    }
                }
                else
                    PermissionManager.askForStoragePermission(this@ImageActivity)
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Set when the wallpaper was applied through a started crop activity, so the success
        // message appears once control returns here, and only then.
        appliedSuccessfully?.let {
            // A false outcome is cleared without any message here.
            if(appliedSuccessfully == true){
                showMessage("Wallpaper Applied", MessageType.SUCCESS)
            }
            appliedSuccessfully = null
        }
        Log.d("wow", "onResume: ${imageList?.get(findViewById<ViewPager2>(R.id.imageActivityViewPager).currentItem)}")
    }

    /**
     * Takes the current page bitmap, writes it as a new MediaStore image, then opens the crop
     * screen. Returns true only when the crop activity was started. No bitmap, a failed insert or
     * a failed crop intent all give false, even when the fallback did set the wallpaper.
     */
    private fun setDisplayedBitmapAsWallpaper(): Boolean {
        val bmp = getDisplayedBitmap()
        if (bmp != null) {
            val uri = getImageUri(bmp, this)
            uri?.let {
                try {
                    return setWallpaperFromUri(uri)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
            }
        }
        return false
    }

    private fun getDisplayedBitmap(): Bitmap? {
        val fragment = getCurrentFragment() as ImageFragment?
        return fragment?.getDisplayedBitmap()
    }

    private fun saveDisplayedBitmapToGallery(): Uri? {
        val bitmap = getDisplayedBitmap()
        // Saving reuses the same MediaStore insert as the apply path, so the returned URI doubles
        // as the success flag.
        return bitmap?.let { getImageUri(it, this) }
    }

    private fun getImageUri(inImage: Bitmap, inContext: Context): Uri? {
        try {
            val bytes = ByteArrayOutputStream()
            inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
            // insertImage writes the bitmap to the shared images collection under the fixed title
            // and returns its content URI as a string. Any exception is recorded and turned into
            // null.
            val path =
                MediaStore.Images.Media.insertImage(
                    inContext.contentResolver,
                    inImage,
                    "TitleRAM",
                    null
                )
            return Uri.parse(path)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            return null
        }
    }

    private fun getCurrentFragment(): Fragment? {
        // Expects the pager adapter to tag each page fragment "f" followed by its position, so
        // page 2 is found under "f2". Returns null when that page's fragment is not attached.
        return supportFragmentManager.findFragmentByTag("f${findViewById<ViewPager2>(R.id.imageActivityViewPager).currentItem}")
    }

    private fun bitmapToFile(bitmap: Bitmap): File {
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, bytes)
        val file = File(cacheDir, "RickAndMortyWallpaper.jpg")
        file.createNewFile()
        val fos = FileOutputStream(file)
        fos.write(bytes.toByteArray())
        fos.close()
        return file
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Any other request code, or an empty or denied result, shows the warning.
        if (requestCode == PermissionManager.STORAGE_PERMISSION_REQUEST_CODE && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showMessage("Cool! now you can save wallpapers to your gallery!", MessageType.NEAUTRAL)
        } else {
            showMessage(
                "We need storage permissions in order to save wallpapers to your device",
                MessageType.CAUTION
            )
        }
    }

    /**
     * Finds the MediaStore image row whose DATA column equals absPath and returns its content URI;
     * for example, row id 42 gives EXTERNAL_CONTENT_URI with "/42" appended. With no match, a new
     * row holding only that path is inserted, and an empty path gives null.
     */
    fun getImageContentUri(context: Context, absPath: String): Uri? {
        Log.v("wow", "getImageContentUri: $absPath")
        val cursor = context.contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            arrayOf(MediaStore.Images.Media._ID),
            MediaStore.Images.Media.DATA + "=? ", arrayOf(absPath), null
        )

        if (cursor != null && cursor.moveToFirst()) {
            val id: Int = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID))
            cursor.close()
            return Uri.withAppendedPath(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                id.toString()
            )
        } else {
            cursor?.close()
            return if (absPath.isNotEmpty()) {
                val values = ContentValues()
                values.put(MediaStore.Images.Media.DATA, absPath)
                context.contentResolver.insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values
                )
            } else {
                null
            }
        }
    }

    private fun saveImageFromUrl(urlStr: String) {
        val destinationFilePath = "myRickAndMortyWallpaper.jpg"
        val url = URL(urlStr)
        val urlConnection: URLConnection = url.openConnection()
        val inputStream: InputStream = urlConnection.getInputStream()
        val outputStream =
            FileOutputStream(File(destinationFilePath))
        val buffer = ByteArray(512)
        var bytesRead: Int
        while (inputStream.read(buffer).also { bytesRead = it } != -1) {
            outputStream.write(buffer, 0, bytesRead)
        }
        inputStream.close()
        outputStream.flush()
        outputStream.close()
    }

    /**
     * A true result means only that the crop screen was started; the wallpaper itself is set
     * there, outside this activity.
     */
    private fun setWallpaperFromUri(uri: Uri): Boolean {
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)
        try {
            val cropAndSetWallpaperIntent = wallpaperManager.getCropAndSetWallpaperIntent(uri)
            startActivity(cropAndSetWallpaperIntent)
            return true
        } catch (e: Throwable) {
            FirebaseCrashlytics.getInstance().recordException(e)
            // fall back to setting the wallpaper directly
            try {
                // The fallback reads the bitmap from the URI and sets it directly, skipping the
                // crop screen; the result is still false.
                val bitmap = MediaStore.Images.Media.getBitmap(
                    contentResolver,
                    uri
                )
                wallpaperManager.setBitmap(bitmap)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance().recordException(e)
                AlertDialog.Builder(this)
                    .setTitle("Oops")
                    .setMessage("There was a problem setting this wallpaper.\n\nThe photo has been saved to your Pictures folder. Try setting it as wallpaper manually.")
                    .setPositiveButton("OK", null)
                    .show()
            }
            return false
        }
    }

    /**
     * Listener callback from ImageFragment. It uses GONE rather than INVISIBLE so the button bar
     * gives up its space when hidden.
     */
    override fun toggleExtendedLayout(show: Boolean) {
        if (show) {
            findViewById<LinearLayout>(R.id.imageActivityExtendedLayout).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.imageActivityExtendedLayout).visibility = View.GONE
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // The list and position are read from this.intent, the activity's stored intent, not from
        // the parameter. Only the ACTION_SEND check below looks at the parameter.
        imageList = this.intent.getSerializableExtra(IMAGE_LIST_PARAM) as ArrayList<Background>?
        imgPos = this.intent.getIntExtra(IMAGE_POSITION_PARAM, 0)
        // try to read from a sent intent
        val type = intent!!.type
        if (Intent.ACTION_SEND == intent.action && type != null && type.startsWith("image/")) {
            val uri = intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)
            uri?.let {
                this.imageFileUri = it
            }
        }
    }

    private fun initUi() {
        toasty = Toasty(this)
        AndroidBarsManager.setBottomColor(window, getColor(R.color.colorPrimaryDark))
        findViewById<FrameLayout>(R.id.imageActivityLayout).layoutTransition.enableTransitionType(
            LayoutTransition.CHANGING
        )
        // A non-empty image list takes priority over a shared URI; with neither, adapter is never
        // set and the pager stays empty.
        if (!imageList.isNullOrEmpty()) {
            adapter = ImageSliderPagerAdapter(this, imageList!!)
        } else if (imageFileUri != null) {
            adapter = ImageSliderPagerAdapter(this, imageFileUri!!)
        }
        if (::adapter.isInitialized) findViewById<ViewPager2>(R.id.imageActivityViewPager).adapter = adapter
        // Keeps three pages on each side of the visible one alive, so neighbouring fragments and
        // their bitmaps are retained while swiping.
        findViewById<ViewPager2>(R.id.imageActivityViewPager).offscreenPageLimit = 3
        // Applied even when no adapter was set. With a list, imgPos indexes into it, and a restart
        // restores the page stored by onStart.
        findViewById<ViewPager2>(R.id.imageActivityViewPager).currentItem = imgPos
    }


    /**
     * Drops null or empty text. Each MessageType maps to one Toasty style, all shown long and at
     * the bottom. toasty is lateinit, so this must not run before initUi.
     */
    fun showMessage(msg: String?, messageType: MessageType) {
        if (msg.isNullOrEmpty())
            return

        when (messageType) {
            MessageType.FAILURE -> {
                toasty.dangerToasty(
                    this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM
                )
            }
            MessageType.CAUTION -> {
                toasty.warningToasty(
                    this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM
                )
            }
            MessageType.SUCCESS -> {
                toasty.successToasty(
                    this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM
                )
            }
            MessageType.NEAUTRAL -> {
                toasty.infoToasty(
                    this,
                    msg,
                    Toast.LENGTH_LONG,
                    Gravity.BOTTOM
                )
            }
        }
    }

    /**
     * Writes imgPos then imageFileUri, and the Parcel constructor reads them back in this order,
     * so both must change together. imageList is not written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(imgPos)
        parcel.writeParcelable(imageFileUri, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun finish() {
        super.finish()
        // No enter animation is used for the revealed screen; this activity leaves with the
        // slide-out-top animation.
        overridePendingTransition(0, R.anim.slide_out_top)
    }

    /**
     * Rebuilds an instance through the Parcel constructor, restoring only imgPos and imageFileUri.
     */
    companion object CREATOR : Parcelable.Creator<ImageActivity> {
        override fun createFromParcel(parcel: Parcel): ImageActivity {
            return ImageActivity(parcel)
        }

        override fun newArray(size: Int): Array<ImageActivity?> {
            return arrayOfNulls(size)
        }
    }
}
