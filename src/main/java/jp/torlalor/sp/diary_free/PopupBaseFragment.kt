/*
 * Holds a FrameLayout that lets touches pass through until a popup is shown in it. showPopup
 * detaches the given view from any parent, replaces the container's content and makes the
 * container clickable and focusable so it takes touches. hidePopup empties it and makes it pass
 * touches through again. Both calls do nothing while the container is null.
 */
package jp.torlalor.sp.diary_free

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.fragment.app.Fragment

class PopupBaseFragment : Fragment() {
    /**
     * Null before onCreateView and after onDestroyView.
     */
    var container: FrameLayout? = null
        private set

    override fun onCreateView(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_popup_base, parent, false)

        // 初期状態ではタッチを透過させる
        val popupBaseLayout = view.findViewById<FrameLayout?>(R.id.popup_base_layout)
        popupBaseLayout?.apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }

        container = popupBaseLayout
        return view
    }

    override fun onDestroyView() {
        // Dropping the reference first makes later show or hide calls return early instead of
        // touching a destroyed layout.
        container = null
        super.onDestroyView()
    }

    /**
     * ポップアップを表示する
     */
    fun showPopup(popupView: View?) {
        val currentContainer = container ?: return
        if (popupView == null) return

        // 既存の親から切り離す
        popupView.let {
            (it.parent as? ViewGroup)?.removeView(it)
        }

        // ポップアップを表示
        currentContainer.removeAllViews()
        // Detaching beforehand matters because addView throws for a view that already has a
        // parent.
        currentContainer.addView(popupView)

        currentContainer.apply {
            // A clickable container consumes touches, so views beneath the popup stop receiving
            // them.
            isClickable = true
            isFocusable = true
            isFocusableInTouchMode = true
        }
    }

    /**
     * ポップアップを閉じる
     */
    fun hidePopup() {
        val currentContainer = container ?: return

        currentContainer.removeAllViews()

        currentContainer.apply {
            isClickable = false
            isFocusable = false
            isFocusableInTouchMode = false
        }
    }

    companion object {
        const val TAG = "PopupBaseFragment"
    }
}
