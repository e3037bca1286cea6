package vchat.faceme.message.bean;

/**
 * The new camera's shooting tools, as the server's GetShootTools gives them (the camera reads none
 * of them yet).
 */
public class EffectInfo {
}
