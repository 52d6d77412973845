package com.telmelix.imok

import com.telmelix.imok.stubs.StubBackend
import org.junit.rules.ExternalResource

/**
 * Starts the backend's stand-in (stubs/StubBackend) on a free loopback port before each test and points
 * the app at it through the system property `imok.backend`; after the test it stops it and clears the
 * property. Use `@get:Rule val backend = StubBackendRule()`, then drive and inspect it through
 * `backend.stub` (e.g. `backend.stub.checkins(userId)`, `backend.stub.takeEvents(userId)`,
 * `backend.stub.link(a, "Ann", b, "Bob")`, `backend.stub.postBroadcast(title, body)`, `backend.stub.stop()`).
 */
class StubBackendRule : ExternalResource() {
    val stub = StubBackend()

    override fun before() {
        stub.start()
        // url reads the bound port, so it needs start first; before that, the null server throws.
        System.setProperty("imok.backend", stub.url)
    }

    override fun after() {
        System.clearProperty("imok.backend")
        stub.stop()
    }
}
