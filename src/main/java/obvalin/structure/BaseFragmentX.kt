package obvalin.structure

import androidx.fragment.app.Fragment

/**
 * Base Fragment used in application
 */
open class BaseFragmentX : Fragment()
