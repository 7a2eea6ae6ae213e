// Stand-in for the ad SDK's position settings: a position whose name asks for a reward
// ("reward", or "jili") is a reward position.
package ad.repository

import com.bravavik.android.log.Logger

object AdConfigManager {
    fun preLoadSSPConfig(position: String) {
        Logger.i("preLoadSSPConfig - %s", position)
    }

    fun isRewardPosition(position: String): Boolean = position.contains("reward") || position.contains("jili")
}
