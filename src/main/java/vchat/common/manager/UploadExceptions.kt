package vchat.common.manager

/** The object storage refused or failed an upload. */
class AliUploadException(message: String?) : Exception(message)

/** The server could not make the magic face. */
class MagicFaceMakeException(message: String?) : Exception(message)
