package permissions

/**
 * Each result names the single permission it refers to; one result is sent per permission.
 */
sealed class PermissionResult(val permission: String) {
    class Granted(permission: String) : PermissionResult(permission) // me han dado el permiso
    class PermanentlyDenied(permission: String) : PermissionResult(permission) // no deberian de pedirme mas el permiso ni mostrar el dialogo, porque he seleccionado la opcion de "no preguntar mas sobre este permiso"
    class ShowRationale(permission: String) : PermissionResult(permission) // puede mostrar el dialog nuevamente, porque he seleccionado la opcion de "denegar" sin mas
}
