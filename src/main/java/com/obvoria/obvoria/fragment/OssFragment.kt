/*
 * Shows the bundled open-source license page by inflating a layout and loading a local HTML asset
 * into its WebView.
 */
package com.obvoria.obvoria.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.obvoria.obvoria.R

class OssFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(
            R.layout.fragment_oss, container, false
        )

        root.findViewById<WebView>(R.id.oss_webview)
            .loadUrl("file:///android_asset/licenses.html")

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
