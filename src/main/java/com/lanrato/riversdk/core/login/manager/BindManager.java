package com.lanrato.riversdk.core.login.manager;

/**
 * Base of the bind managers.
 */
public class BindManager {
}
