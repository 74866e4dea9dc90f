/*
 * Covers the wallpapers page of MainActivity and the ImageActivity gallery. openGalleryFromGrid
 * taps a grid image and returns the intent that tap started. launchGallery or a controller builds
 * the gallery from that intent, and tapImage shows its Apply and Save actions. DeviceGallery is
 * registered under the MediaStore authority, so inserting an image gives a numbered content URI
 * and opening it gives a writable temporary file. The tests check the page kept across a restart,
 * the storage permission prompt, an image shared with ACTION_SEND, and the handoff to the
 * wallpaper cropper.
 */
package com.torviVo.android.rickAndMorty

import android.Manifest
import android.app.WallpaperManager
import android.content.ComponentName
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.torviVo.android.rickAndMorty.AppDriver.clickText
import com.torviVo.android.rickAndMorty.AppDriver.lastToastText
import com.torviVo.android.rickAndMorty.AppDriver.launchMain
import com.torviVo.android.rickAndMorty.AppDriver.nextStarted
import com.torviVo.android.rickAndMorty.AppDriver.passTime
import com.torviVo.android.rickAndMorty.AppDriver.settle
import com.torviVo.android.rickAndMorty.features.backgrounds.list.ImagesAdapter
import com.torviVo.android.rickAndMorty.features.images.ImageActivity
import com.torviVo.android.rickAndMorty.models.Background
import org.imaginativeworld.whynotimagecarousel.ImageCarousel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

/** Jobs 4 and 5: the wallpapers page and the gallery. */
class WallpapersTest : AppTest() {

    /** Opens the gallery from the grid's second image, as the user does. */
    private fun openGalleryFromGrid(): Intent {
        val main = launchMain()
        val carousel = main.findViewById<ImageCarousel>(R.id.bckgsFragCarousel)
        val grid = main.findViewById<RecyclerView>(R.id.bckgsFragMainRecycler)
        // Five carousel images and three grid images. The gallery lists the carousel first, so
        // grid position 1 becomes gallery position 5 + 1 = 6.
        settle { carousel.adapter!!.itemCount == 5 && grid.adapter is ImagesAdapter && grid.adapter!!.itemCount == 3 }
        // The view holder exists only once the grid has laid out that row.
        settle { grid.findViewHolderForAdapterPosition(1) != null }
        grid.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // This is the intent the tap started; !! fails the test if the tap started nothing.
        return nextStarted()!!
    }

    private fun launchGallery(intent: Intent): ImageActivity =
        Robolectric.buildActivity(ImageActivity::class.java, intent).setup().get()

    /** Taps the gallery's image at [position] once its page is up, which shows Apply and Save. */
    private fun tapImage(gallery: ImageActivity, position: Int): android.view.View {
        // ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, and by
        // default the item id is the position.
        settle { gallery.supportFragmentManager.findFragmentByTag("f$position")?.view != null }
        val image = gallery.supportFragmentManager.findFragmentByTag("f$position")!!.requireView().findViewById<android.view.View>(R.id.imageFragImage)
        image.performClick()
        return image
    }

    @Test
    fun gridTapOpensTheGalleryAtThatImage() {
        val intent = openGalleryFromGrid()
        assertEquals(ImageActivity::class.java.name, intent.component!!.className)
        assertEquals(6, intent.getIntExtra("IMAGE_POSITION_PARAM", -1))
        @Suppress("UNCHECKED_CAST")
        val images = intent.getSerializableExtra("IMAGE_LIST_PARAM") as ArrayList<Background>
        // Eight distinct URLs show that no image appears both in the carousel and in the grid.
        assertEquals(8, images.map { it.url }.toSet().size)

        val controller = Robolectric.buildActivity(ImageActivity::class.java, intent).setup()
        val pager = controller.get().findViewById<ViewPager2>(R.id.imageActivityViewPager)
        settle { pager.adapter?.itemCount == 8 }
        assertEquals(6, pager.currentItem)
        // Swiped to another image, the gallery keeps it when it comes back to the front.
        pager.currentItem = 3
        // After pause, stop, restart, start and resume, the pager must still show page 3 and not
        // return to the intent's 6.
        controller.pause().stop().restart().start().resume()
        settle { pager.adapter?.itemCount == 8 }
        assertEquals(3, pager.currentItem)
    }

    @Test
    fun savingAsksForStoragePermissionThenSaves() {
        val gallery = launchGallery(openGalleryFromGrid())
        val image = tapImage(gallery, 6)
        clickText(gallery.window.decorView, "Save")
        val request = shadowOf(gallery).lastRequestedPermission
        assertEquals(420, request.requestCode)
        assertTrue(request.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // Each result shows its own toast. Answering the callback does not grant the permission in
        // Robolectric, so it is granted on the shadow application below.
        gallery.onRequestPermissionsResult(420, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("We need storage permissions in order to save wallpapers to your device", lastToastText())
        gallery.onRequestPermissionsResult(420, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals("Cool! now you can save wallpapers to your gallery!", lastToastText())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Routes the save's insert and file open to DeviceGallery.
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)
        passTime(700)
        image.performClick()
        clickText(gallery.window.decorView, "Save")
        assertEquals("Wallpaper Saved to Gallery", lastToastText())

    }

    @Test
    fun anImageSharedToTheAppOpens() {
        val gallery = launchGallery(sharedImage())
        val pager = gallery.findViewById<ViewPager2>(R.id.imageActivityViewPager)
        settle { pager.adapter?.itemCount == 1 }
        // A share that carries no image opens an empty gallery.
        val empty = launchGallery(sharedImage().apply { removeExtra(Intent.EXTRA_STREAM) })
        assertNull(empty.findViewById<ViewPager2>(R.id.imageActivityViewPager).adapter)
    }

    @Test
    fun applyHandsTheImageToTheWallpaperCropper() {
        // The device's wallpaper cropper, where getCropAndSetWallpaperIntent looks for it.
        val cropper = ComponentName("com.android.wallpapercropper", "com.android.wallpapercropper.WallpaperCropActivity")
        val packages = shadowOf(RuntimeEnvironment.getApplication().packageManager)
        packages.addActivityIfNotPresent(cropper)
        // The filter matches the crop action with a content URI, so the cropper resolves for the
        // saved image.
        packages.addIntentFilterForActivity(cropper, IntentFilter(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("content")
        })
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Robolectric.setupContentProvider(DeviceGallery::class.java, MediaStore.AUTHORITY)

        val controller = Robolectric.buildActivity(ImageActivity::class.java, openGalleryFromGrid()).setup()
        val gallery = controller.get()
        tapImage(gallery, 6)
        clickText(gallery.window.decorView, "Apply")
        val crop = nextStarted()!!
        assertEquals(WallpaperManager.ACTION_CROP_AND_SET_WALLPAPER, crop.action)
        // The image is saved before being handed on. It is DeviceGallery's first insert, so count
        // goes from 0 to 1 and the URI ends in /1.
        assertEquals("content://media/external/images/media/1", crop.dataString)
        // The toast appears only after pause and resume, as when the user returns from the
        // cropper.
        controller.pause().resume()
        assertEquals("Wallpaper Applied", lastToastText())

        val shared = launchGallery(sharedImage())
        tapImage(shared, 0)
        clickText(shared.window.decorView, "Apply")
        // A shared image is handed on under its own URI, the one ending in /7.
        assertEquals("content://media/external/images/media/7", nextStarted()!!.dataString)
    }

    private fun sharedImage() = Intent(Intent.ACTION_SEND).setType("image/png")
        .setClass(RuntimeEnvironment.getApplication(), ImageActivity::class.java)
        .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"))

    /** The device's gallery, as far as saving an image goes. */
    class DeviceGallery : ContentProvider() {
        // Each provider instance keeps its files in its own temporary directory.
        private val folder = Files.createTempDirectory("gallery").toFile()
        private var count = 0L

        override fun onCreate() = true
        // Ids start at 1 and increase by one per insert, appended to whatever URI the caller
        // inserted into.
        override fun insert(uri: Uri, values: ContentValues?): Uri = ContentUris.withAppendedId(uri, ++count)
        // The file is named after the URI's last segment, which is the id. MODE_CREATE is added so
        // that opening for writing creates the file.
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor = ParcelFileDescriptor.open(
            File(folder, uri.lastPathSegment!!), ParcelFileDescriptor.parseMode(mode) or ParcelFileDescriptor.MODE_CREATE
        )
        // update reports one row changed and delete none; query returns null.
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun getType(uri: Uri) = "image/jpeg"
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, order: String?): Cursor? = null
    }
}
