<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>表单数据</title><style>label{display:inline-block;width:8em}</style></head>
<body>
<form id="form"></form>
<p><button id="save" type="button">保存</button> <span id="message"></span></p>
<script>
var base = '${pageContext.request.contextPath}/dynamicform/dynamicformcontroller/', token = '${token}';
var xh = '${XH}', readonly = '${readonly}' === 'true', form = document.getElementById('form');
['RECORDERID', 'JCJLXH', 'MBBH', 'JCR', 'FORMDATA'].forEach(function (name) {
	var p = form.appendChild(document.createElement('p'));
	p.appendChild(document.createElement('label')).textContent = name;
	var field = p.appendChild(document.createElement(name === 'FORMDATA' ? 'textarea' : 'input'));
	field.name = name;
	field.disabled = readonly;
});
function post(url, body, done) {
	var xhr = new XMLHttpRequest();
	xhr.open('POST', url);
	xhr.setRequestHeader('Content-Type', 'application/json');
	xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
	xhr.send(JSON.stringify(body));
}
if (xh) {
	post(base + 'getdynamicform', { XH: xh }, function (row) {
		Array.prototype.forEach.call(form.elements, function (f) { f.value = row[f.name] == null ? '' : row[f.name]; });
	});
}
document.getElementById('save').disabled = readonly;
document.getElementById('save').onclick = function () {
	var model = { token: token, XH: xh };
	Array.prototype.forEach.call(form.elements, function (f) { model[f.name] = f.value; });
	post(base + 'savedynamicform', model, function (result) {
		if (result.model) xh = result.model.XH;
		document.getElementById('message').textContent = result.result;
	});
};
</script>
</body>
</html>
