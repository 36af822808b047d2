/*
 * Hands the bridge point screen to the bottom-sheet host. Each call creates a new
 * BridgePointFragment and attaches the given bundle as its arguments, which is where the fragment
 * reads its config.
 */
package com.zenvitec.buzzad.benefit.presentation.bridgepoint

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.zenvitec.buzzresource.bottomsheet.ZenvitecBottomSheetFragmentProvider

class BridgePointBottomSheetFragmentProvider : ZenvitecBottomSheetFragmentProvider {

    override fun getFragment(context: Context, bundle: Bundle?): Fragment {
        return BridgePointFragment.newInstance().also { it.arguments = bundle }
    }

}
