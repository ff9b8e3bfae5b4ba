// Stand-in for the app's backend: the standalone start (README, "Stand-in server").
package standin.server

import java.io.File

/** `--port N` (default 8080) and `--seed FILE` (a seed JSON). Runs until the process is stopped. */
fun main(args: Array<String>) {
    val options = args.toList().chunked(2).associate { it[0] to it.getOrElse(1) { "" } }
    val server = StandInServer().start(options["--port"]?.toInt() ?: 8080)
    options["--seed"]?.let { println("Seeded accounts: " + server.seed(File(it).readText())) }
    println("Stand-in server listening at ${server.url}")
    Runtime.getRuntime().addShutdownHook(Thread { server.shutdown() })
    Thread.currentThread().join()
}
