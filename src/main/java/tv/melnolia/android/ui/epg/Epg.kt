package tv.melnolia.android.ui.epg

import androidx.fragment.app.Fragment
import nucleus5.presenter.Presenter

// The newer EPG screen is not in this code (ObsoleteEpgFragment is the one used); the component only
// names these types.

class EpgFragment : Fragment()

/**
 * It extends nucleus's Presenter directly, so it has none of BasePresenter's injected fields or
 * flags.
 */
class EpgPresenter : Presenter<EpgFragment>()
