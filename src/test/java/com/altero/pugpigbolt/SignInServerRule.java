/*
 * A JUnit ExternalResource that, before the tests, writes the given accounts JSON to a temporary
 * file, starts a SignInServer on it and puts the server's URL in the system property named by
 * Auth.SIGN_IN_SERVER_PROPERTY. After the tests it clears that property and closes the server.
 */
package com.altero.pugpigbolt;

import com.altero.pugpigbolt.net.Auth;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import signinserver.SignInServer;

/** A test class's sign-in server stand-in, serving these accounts (its accounts file's JSON), where the app's Auth finds it: a @ClassRule. */
public class SignInServerRule extends ExternalResource {
    private final String accounts;
    private SignInServer server;

    public SignInServerRule(String accounts) {
        this.accounts = accounts;
    }

    @Override
    protected void before() throws Throwable {
        File file = File.createTempFile("accounts", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), accounts.getBytes(StandardCharsets.UTF_8));
        server = new SignInServer(file);
        System.setProperty(Auth.SIGN_IN_SERVER_PROPERTY, server.url());
    }

    @Override
    protected void after() {
        System.clearProperty(Auth.SIGN_IN_SERVER_PROPERTY);
        try {
            server.close();
        } catch (IOException e) {
            // after() cannot declare checked exceptions, so the IOException from close is rethrown
            // unchecked.
            throw new UncheckedIOException(e);
        }
    }
}
