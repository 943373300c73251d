package com.solvavo.apm;

/**
 * An APM provider that KonyAPM keeps registered.
 */
public interface IKonyAPMProvider {
}
