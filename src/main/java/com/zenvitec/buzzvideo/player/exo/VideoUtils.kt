/*
 * Stateless checks on a Player: a null player counts as muted but not finished, a muted player is
 * a SimpleExoPlayer at volume 0, and finished needs ENDED with position at or past duration.
 */
package com.zenvitec.buzzvideo.player.exo

import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer

object VideoUtils {
    fun isMuted(player: Player?): Boolean {
        return if (player == null) {
            true
        } else if ((player is SimpleExoPlayer) && (player.volume == 0f)) {
            true
        } else {
            false
        }
    }

    fun isVideoFinished(player: Player?): Boolean {
        if (player == null) {
            return false
        }

        return player.playbackState == Player.STATE_ENDED && player.currentPosition >= player.duration
    }
}
