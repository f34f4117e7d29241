package com.bridelin.zenlaro.client.platform.data;

/**
 * Where web apps are deployed: the directory the last deployment went to, below which the next
 * one is placed.
 */
public final class DeploymentTarget {
  private String path = "";

  public String getPath() {
    return path;
  }

  public void setPath(String path) {
    this.path = path;
  }
}
