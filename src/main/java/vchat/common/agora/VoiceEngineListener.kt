/*
 * Callback interface with two methods, each taking a Long uid.
 */
package vchat.common.agora

interface VoiceEngineListener {
  fun onUserJoined(uid: Long)
  fun onUserOffline(uid: Long)
}
