// Stand-in for the account service's own IDL, which can't be had here: it holds only what
// com.qualavan.RpcClient uses. The build generates com.gen from it with Debian's thrift compiler.
namespace java com.gen

struct AppInfo {
    1: string AppCnName
    2: string AppEnName
    3: i64 AppId
    4: i64 ProductId
    5: i64 SiteId
    6: i64 UserId
}

struct Base {
    1: map<string, string> Extra
}

struct CreateAppRequest {
    1: AppInfo AppInfo
    2: Base Base
}

struct CreateAppResponse {
    1: i64 AppId
    2: i32 StatusCode
    3: string StatusMessage
}

service UnionAccountService {
    CreateAppResponse CreateApp(1: CreateAppRequest req)
}
