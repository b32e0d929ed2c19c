// Stand-in for the Euskotren REST backend, which can't be had here: serves the endpoints the app's Retrofit services name, computed from backend-data.json.
package eus.euskotren.backend

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class BackendStub {
    private val data = NetworkData.load()
    private val answers = NetworkAnswers(data)
    private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()
    private var server: HttpServer? = null
    private var executor: ExecutorService? = null

    /** While true every endpoint answers HTTP [failingStatus]. */
    @Volatile var failing: Boolean = false

    /** The status a failing backend answers: 500, or 502/503 as from a gateway or a server down for maintenance. */
    @Volatile var failingStatus: Int = 500

    /** While set, the one endpoint of this route (as "GET r=usuarioFirebase/get") answers HTTP 503, unavailable. */
    @Volatile var failingRoute: String? = null

    /** Served by updates.json; initialised from the data file, a test may change them. */
    @Volatile var minVersion: Int = data.update.minimumAndroidVersion
    @Volatile var recommendedVersion: Int = data.update.recommendedAndroidVersion

    val alerts: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val incidenceReports: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val qrsReports: MutableList<Map<String, String>> = CopyOnWriteArrayList()
    val users: MutableMap<String, MutableMap<String, Any?>> = ConcurrentHashMap()
    val requests: MutableList<String> = CopyOnWriteArrayList()

    val baseUrl: String
        get() = "http://localhost:${checkNotNull(server) { "BackendStub is not started" }.address.port}"

    private val routes: Map<String, (Request) -> Reply> = mapOf(
        "GET /1_1.php" to { _ -> json(answers.basicLines(1)) },
        "GET /3_1.php" to { _ -> json(answers.basicLines(3)) },
        "GET /4_1.php" to { _ -> json(answers.basicLines(4)) },
        "GET /5_1.php" to { _ -> json(answers.basicLines(5)) },
        "GET /ibilbidea-berdea.json" to { _ -> json(data.greenRoutes) },
        "GET /v0/b/YOUR_PROJECT_ID.appspot.com/o/extras.json" to { _ ->
            json(mapOf("stations_without_accesbility" to data.stopsWithoutAccessibility))
        },
        "GET /updates.json" to { _ ->
            json(mapOf("minimumAndroidVersion" to minVersion, "recommendedAndroidVersion" to recommendedVersion))
        },
        "GET /recommendation.json" to { _ -> json(data.recommendation) },
        "GET r=dynamicSections/list" to { _ -> json(data.dynamicSections) },
        "GET r=aviso/jsonAvisos" to { r -> answer(answers.notices(r["modo"])) },
        "GET r=aviso/jsonResumenAvisos" to { r -> answer(answers.noticeSummary(r["modo"])) },
        "GET r=horario/proximasSalidas" to { r -> answer(answers.nextDepartures(r)) },
        "GET r=horario/json" to { r -> answer(answers.schedules(r)) },
        "GET r=horario/paradasIntermedias/json" to { r -> answer(answers.intermediateStops(r)) },
        "GET r=usuarioFirebase/appGetValoresTren" to { r -> json(answers.trainUnits(r.int("id_infraestructura"))) },
        "GET r=usuarioFirebase/appGetEstacionesCabecera" to { r -> json(answers.headerStations(r.int("id_infraestructura"))) },
        "POST r=usuarioFirebase/appWsEuskotrenActosIncivicos" to ::incidence,
        "POST r=usuarioFirebase/appWsEuskotrenQrs" to ::qrs,
        "POST r=usuarioFirebase/appSetUsuario" to ::setUser,
        "GET r=usuarioFirebase/get" to ::getUser,
        "POST r=usuarioFirebase/update" to ::updateUser,
        "POST r=usuarioFirebase/resetPassword" to ::resetPassword,
        "GET r=usuarioFirebase/appGetUsuarioValidado" to ::validationStatus,
        "DELETE r=usuarioFirebase/delete" to ::deleteUser,
        "POST r=usuarioFirebase/alertaWs" to ::alert
    )

    fun start(): BackendStub {
        check(server == null) { "BackendStub is already started" }
        val pool = Executors.newCachedThreadPool()
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { handle(it) }
            setExecutor(pool)
            start()
        }
        executor = pool
        return this
    }

    fun stop() {
        server?.stop(0)
        executor?.shutdownNow()
        server = null
        executor = null
    }

    // ---------------------------------------------------------------
    // HTTP plumbing
    // ---------------------------------------------------------------

    private fun handle(exchange: HttpExchange) {
        try {
            val uri = exchange.requestURI
            requests.add("${exchange.requestMethod} ${uri.rawPath}${uri.rawQuery?.let { "?$it" } ?: ""}")
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            val isForm = exchange.requestHeaders.getFirst("Content-Type")?.startsWith("application/x-www-form-urlencoded") == true
            val request = Request(exchange.requestMethod, uri.path, decodeForm(uri.rawQuery), if (isForm) decodeForm(body) else emptyMap())
            val reply = when {
                failing -> Reply(failingStatus, gson.toJson(mapOf("error" to "failing")))
                else -> try {
                    route(request)
                } catch (e: Exception) {
                    Reply(500, gson.toJson(mapOf("error" to e.toString())))
                }
            }
            exchange.responseHeaders.add("Content-Type", reply.contentType)
            if (reply.body.isEmpty()) {
                exchange.sendResponseHeaders(reply.status, -1)
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.size.toLong())
                exchange.responseBody.use { it.write(reply.body) }
            }
        } finally {
            exchange.close()
        }
    }

    private fun route(request: Request): Reply {
        if (request.method == "GET" && request.path.startsWith("/pdf/") && request.path.endsWith(".pdf")) {
            val name = request.path.removePrefix("/pdf/").removeSuffix(".pdf")
            val busLine = data.busLines.firstOrNull { it.pdf == name } ?: return notFound(request)
            return Reply(200, answers.pdf("${busLine.name} ${busLine.title}"), "application/pdf")
        }
        val key = if (request.path == "/euskotrenapp/index.php") "r=${request.query["r"]}" else request.path
        if ("${request.method} $key" == failingRoute) return Reply(503, gson.toJson(mapOf("error" to "unavailable")))
        return routes["${request.method} $key"]?.invoke(request) ?: notFound(request)
    }

    private fun decodeForm(text: String?): Map<String, String> =
        text.orEmpty().split("&").filter { it.isNotEmpty() }.associate { pair ->
            val name = pair.substringBefore("=")
            val value = if ("=" in pair) pair.substringAfter("=") else ""
            URLDecoder.decode(name, Charsets.UTF_8) to URLDecoder.decode(value, Charsets.UTF_8)
        }

    private fun json(body: Any?, status: Int = 200): Reply = Reply(status, gson.toJson(body))

    private fun answer(answer: Answer): Reply = json(answer.body, answer.status)

    private fun notFound(request: Request): Reply =
        Reply(404, gson.toJson(mapOf("error" to "No such endpoint: ${request.method} ${request.path} ${request.query["r"] ?: ""}".trim())))

    // ---------------------------------------------------------------
    // Reports
    // ---------------------------------------------------------------

    private fun incidence(request: Request): Reply {
        val missing = listOf("type", "datetime", "identificador").filter { request[it].isNullOrBlank() }.toMutableList()
        if (listOf("station", "numUT", "origin").all { request[it].isNullOrBlank() }) missing += "station|numUT|origin"
        if (missing.isEmpty()) incidenceReports.add(request.form)
        return json(reportAnswer(missing))
    }

    private fun qrs(request: Request): Reply {
        val missing = listOf("identificador_usuario_app", "fecha_hora", "comentarios").filter { request[it].isNullOrBlank() }
        if (missing.isEmpty()) qrsReports.add(request.form)
        return json(reportAnswer(missing))
    }

    private fun reportAnswer(missing: List<String>): Map<String, String> =
        mapOf("ok" to if (missing.isEmpty()) "1" else "0", "errores" to missing.joinToString(", "))

    private fun alert(request: Request): Reply {
        val missing = listOf("lat", "lon", "identificador", "fecha_hora_pulsacion").filter { request[it].isNullOrBlank() }
        if (missing.isEmpty()) alerts.add(request.form)
        return json(userAnswer(missing, request["identificador"]))
    }

    // ---------------------------------------------------------------
    // Users
    // ---------------------------------------------------------------

    private fun setUser(request: Request): Reply {
        val missing = listOf("id", "email").filter { request[it].isNullOrBlank() }.toMutableList()
        val id = request["id"].orEmpty()
        if (users.values.any { it["email"] == request["email"] && it["id"] != id }) missing += "email"
        if (missing.isEmpty()) users[id] = Collections.synchronizedMap(LinkedHashMap(userFields(request.form)))
        return json(userAnswer(missing, id))
    }

    private fun getUser(request: Request): Reply {
        val user = users[request["id"].orEmpty()] ?: return userNotFound(request["id"])
        return json(synchronized(user) { LinkedHashMap(user) })
    }

    private fun updateUser(request: Request): Reply {
        val user = users[request["id"].orEmpty()] ?: return userNotFound(request["id"])
        return json(synchronized(user) { user.putAll(userFields(request.form)); LinkedHashMap(user) })
    }

    private fun deleteUser(request: Request): Reply =
        if (users.remove(request["id"].orEmpty()) != null) Reply(200, ByteArray(0)) else userNotFound(request["id"])

    private fun validationStatus(request: Request): Reply {
        val user = users[request["identificador"].orEmpty()]
            ?: return json(mapOf("error" to 1, "validado" to 0, "email_validado" to 0))
        return json(mapOf("error" to 0, "validado" to flag(user["validado"]), "email_validado" to flag(user["email_validado"])))
    }

    private fun resetPassword(request: Request): Reply {
        val email = request["email"].orEmpty()
        val known = email.isNotBlank() && users.values.any { it["email"] == email }
        val message = when (request["language"]) {
            "eu" -> if (known) "Pasahitza berrezartzeko mezua bidali da: $email" else "Ez dago $email helbidea duen erabiltzailerik."
            "en" -> if (known) "An e-mail to reset the password has been sent to $email." else "There is no user with the e-mail $email."
            "fr" -> if (known) "Un e-mail de réinitialisation a été envoyé à $email." else "Aucun utilisateur avec l'e-mail $email."
            else -> if (known) "Se ha enviado un correo a $email para restablecer la contraseña." else "No hay ningún usuario con el correo $email."
        }
        return json(mapOf("ok" to if (known) "1" else "0", "errores" to message))
    }

    private fun userAnswer(missing: List<String>, id: String?): Map<String, Any> =
        mapOf("ok" to if (missing.isEmpty()) 1 else 0, "identificador" to id.orEmpty(), "errorList" to missing.joinToString(", "))

    private fun userNotFound(id: String?): Reply = json(mapOf("error" to "No user with id ${id.orEmpty()}"), 404)

    /** The form fields of UserRequestDTO, typed as it reads them. */
    private fun userFields(form: Map<String, String>): Map<String, Any?> =
        form.filterKeys { it in USER_FIELDS }.mapValues { (name, value) ->
            when (name) {
                "telefono_movil" -> value.toLongOrNull()
                "codigo_postal" -> value.toIntOrNull()
                else -> value
            }
        }

    private fun flag(value: Any?): Int = when (value) {
        null -> 1
        is Number -> value.toInt()
        is Boolean -> if (value) 1 else 0
        else -> value.toString().toIntOrNull() ?: 1
    }

    class Request(val method: String, val path: String, val query: Map<String, String>, val form: Map<String, String>) {
        operator fun get(name: String): String? = form[name] ?: query[name]

        fun int(name: String): Int? = get(name)?.trim()?.toIntOrNull()
    }

    private class Reply(val status: Int, val body: ByteArray, val contentType: String = "application/json; charset=utf-8") {
        constructor(status: Int, json: String) : this(status, json.toByteArray(Charsets.UTF_8))
    }

    private companion object {
        val USER_FIELDS = setOf(
            "id", "email", "nombre", "apellido1", "telefono_movil", "documento", "fecha_nacimiento", "nombre_via",
            "codigo_postal", "localidad", "provincia", "provider", "apellido2", "sexo", "tipo_documento", "tipo_via",
            "numero", "portal", "piso", "puerta", "language"
        )
    }
}
