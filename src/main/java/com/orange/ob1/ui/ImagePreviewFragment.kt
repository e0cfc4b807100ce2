/*
 * Shows one attachment file as an image preview and reports back to the host activity which
 * attachment was accepted. onCreateView reads the index and file from the arguments and binds the
 * views. Each onResume then calls refresh, which runs showFile to load the image and set up the OK
 * button. The host's result stays RESULT_OK until OK is pressed, when it becomes the attachment
 * index.
 */
package com.orange.ob1.ui

import android.app.Activity.RESULT_OK
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import design.system.components.R
import design.system.components.extensions.injectListener
import java.io.File

public class ImagePreviewFragment : Fragment() {

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The arguments must be set and must hold a File under argFileUpload, or these lines throw; a
    // missing index falls back to 0.
    attachmentIndex = getArguments()!!.getInt("argIndexAttachment", 0)
    file = getArguments()!!.getSerializable("argFileUpload") as File
    var view = inflater.inflate(R.layout.fragment_image_preview, container, false)
    imageView = view.findViewById<ImageView>(R.id.image_preview_iv_image)
    emptyText = view.findViewById<TextView>(R.id.image_preview_tv_empty)
    okButton = view.findViewById<Button>(R.id.image_preview_bt_ok)
    closeButton = view.findViewById<Button>(R.id.image_preview_bt_close)
    closeButton?.let {
      it.injectListener{activity?.finish()}
    }
    return view
  }

  override fun onResume() {
    super.onResume()
    refresh()
    return
  }

  override fun onDestroyView() {
    super.onDestroyView()
    return
  }

  private fun refresh() {
    showFile()
    return
  }

  private fun showFile() {
    // This is set first, so leaving by close or back reports RESULT_OK rather than an index.
    activity?.setResult(RESULT_OK)
    file?.let{

      try {
        imageView!!.visibility = View.VISIBLE
        emptyText!!.visibility = View.GONE
        imageView!!.setImageURI(Uri.fromFile(it))
      } catch (e:OutOfMemoryError) {
        // The image does not fit in memory: show the text instead.
        imageView!!.visibility = View.GONE
        emptyText!!.visibility = View.VISIBLE
      }

      // Returns the attachment index as the result code.
      okButton!!.injectListener{
        // For attachment 2 the activity finishes with result code 2.
        activity?.setResult(attachmentIndex)
        activity?.finish()
      }
    }
  }

  private var attachmentIndex = 0

  private var imageView: ImageView? = null

  private var emptyText: TextView? = null

  private var okButton: Button? = null

  private var closeButton: Button? = null

  private var file: File? = null

  public companion object
}
