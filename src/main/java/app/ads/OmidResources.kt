package app.ads

import app.R

/** The raw resource holding the Open Measurement service script injected into ads. */
object OmidResources {
    val script = R.raw.omsdk_v1
}
