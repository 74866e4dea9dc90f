/*
 * Shows one image as a page: Glide loads it from a local file Uri or a Background's url into the
 * view. Taps on the image toggle an extended layout in the host, which must implement
 * ImageFragmentListener. A main-thread handler hides that layout after a delay, both when the view
 * is made and after each tap that shows it. Instances should come from a newInstance variant,
 * since onCreate reads the image or file only from the arguments.
 */
package com.torviVo.android.rickAndMorty.features.images

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.torviVo.android.rickAndMorty.R
import com.torviVo.android.rickAndMorty.common.OnSingleClickListener
import com.torviVo.android.rickAndMorty.local_db.Constants
import com.torviVo.android.rickAndMorty.models.Background

private const val IMAGE_PARAM = "IMAGES_PARAM"
private const val FILE_PARAM = "FILE_PARAM"

class ImageFragment : Fragment() {
    private val mHandler = Handler(Looper.getMainLooper())

    /**
     * A single shared Runnable, so removeCallbacks can cancel whichever hide is still pending.
     */
    private val hideAfterSomeTime = Runnable {
        listener?.toggleExtendedLayout(false)
    }
    private var listener: ImageFragmentListener? = null
    private var image: Background? = null
    private var file: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The nullable cast turns a missing key into null instead of throwing.
            image = it.getSerializable(IMAGE_PARAM) as Background?
            file = it.getParcelable(FILE_PARAM)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_image, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initClicks()
        initUi()
    }

    private fun initClicks() {
        with(requireView()) {
            findViewById<ImageView>(R.id.imageFragImage).setOnClickListener(object :
                OnSingleClickListener() {
                override fun onSingleClick(v: View?) {
                    // The view's activated state is read as whether the extended layout is shown
                    // now.
                    val extendedLayoutShown = v!!.isActivated

                    // Cancelling first keeps an older timer from hiding a layout that this tap has
                    // just shown again.
                    mHandler.removeCallbacks(hideAfterSomeTime)
                    listener?.toggleExtendedLayout(!extendedLayoutShown)

                    // A hide is scheduled only when the tap shows the layout; hiding leaves
                    // nothing pending.
                    if (!extendedLayoutShown) {
                        mHandler.postDelayed(hideAfterSomeTime, Constants.MORE_THAN_ONE_SEC_DELAY_MS)
                    }
                }
            })
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ImageFragmentListener) {
            listener = context
        } else {
            // Any host that does not implement the listener fails here at attach time.
            throw RuntimeException("$context must implement ImageFragmentListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // After detach, the safe calls on listener make late clicks or timers do nothing.
        listener = null
    }

    override fun onDestroyView() {
        // The auto-hide is for this view's page; a view made again starts its own.
        mHandler.removeCallbacks(hideAfterSomeTime)
        super.onDestroyView()
    }

    private fun initUi() {
        context?.let {
            // Load the local file if given, otherwise the image url
            Glide.with(it)
                .load(file ?: image?.url)
                .placeholder(R.drawable.placeholder)
                .into(requireView().findViewById(R.id.imageFragImage))
        }
        // The first auto-hide fires 3200 ms after the view is set up, whether or not it was
        // tapped.
        mHandler.postDelayed(hideAfterSomeTime, 3200)
    }

    companion object {
        @JvmStatic
        fun newInstance(image: Background) =
                ImageFragment().apply {
                    arguments = Bundle().apply {
                        putSerializable(IMAGE_PARAM, image)
                    }
                }

        @JvmStatic
        fun newInstance(file: Uri) =
                ImageFragment().apply {
                    arguments = Bundle().apply {
                        putParcelable(FILE_PARAM, file)
                    }
                }
    }

    /**
     * This throws if there is no view or the drawable is not a BitmapDrawable.
     */
    fun getDisplayedBitmap(): Bitmap {
        return (requireView()
            .findViewById<ImageView>(R.id.imageFragImage)
            .drawable as BitmapDrawable).bitmap
    }

    interface ImageFragmentListener {
        fun toggleExtendedLayout(show: Boolean)
    }
}
