/*
 * Captures the generic type ArrayList<DeviceRealStatus>, which erasure would otherwise hide, as a
 * Gson TypeToken.
 */
package hence.matrix.digital.ui.device.fragment

import com.google.gson.reflect.TypeToken

import hence.matrix.digital.bean.DeviceRealStatus

import java.util.ArrayList

class DeviceRealStatusListToken internal constructor() : TypeToken<ArrayList<DeviceRealStatus>>()
