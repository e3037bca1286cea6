package vchat.common.entity.response

/**
 * The uploaded avatar's url.
 */
class UploadImageResponse(val url: String?)
