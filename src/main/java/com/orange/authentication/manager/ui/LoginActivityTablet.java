package com.orange.authentication.manager.ui;

/**
 * The identifier screen started on tablets (smallest width of 600 dp or more).
 */
public class LoginActivityTablet extends LoginActivity {
}
