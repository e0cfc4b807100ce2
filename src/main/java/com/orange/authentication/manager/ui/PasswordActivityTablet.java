package com.orange.authentication.manager.ui;

/**
 * The password screen started on tablets; it reads the same extras as PasswordActivity.
 */
public class PasswordActivityTablet extends PasswordActivity {
}
