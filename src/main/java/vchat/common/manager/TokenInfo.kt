package vchat.common.manager

/**
 * Temporary object-storage credentials for one upload, and where it goes.
 */
class TokenInfo(
    val endpoint: String,
    val accessKeyId: String,
    val accessKeySecret: String,
    val securityToken: String,
    val expiration: String,
    val bucket: String,
    val objectKey: String,
)
