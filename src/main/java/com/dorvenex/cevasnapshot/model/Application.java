/*
 * One branch-and-application entry from the service list. toString returns the branch name, so a
 * spinner shows that name.
 */
package com.dorvenex.cevasnapshot.model;

public class Application {

    public String BranchCode;
    public String ApplicationCode;
    public String BranchName;
    public String ApplicationId;
    public String BranchId;

    public String toString() {
        return BranchName;
    }
}
